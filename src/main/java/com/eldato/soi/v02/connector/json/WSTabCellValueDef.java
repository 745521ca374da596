/*
 * Cell value definition that adds nothing to what its parent reads from JSON.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSTabCellValueDef extends AbstractCellValueDef {
  WSTabCellValueDef(JSONObject pJSONObject) throws JSONException {
    super(pJSONObject);
  }
}
