/*
 * Cell value definition that reads an extra "value" string from its JSON on top of the parent's
 * fields; unlike the getter, the setter is public.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSSubstitutionCellValueDef extends AbstractCellValueDef {
  private String fValue;

  WSSubstitutionCellValueDef(JSONObject pJSONObject) throws JSONException {
    super(pJSONObject);

    setValue(pJSONObject.getString("value"));
  }

  public final String getValue() {
    return fValue;
  }

  public void setValue(String pValue) {
    fValue = pValue;
  }
}
