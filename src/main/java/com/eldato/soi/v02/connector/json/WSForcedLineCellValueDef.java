/*
 * Adds no fields or behaviour; the whole JSON object is parsed by AbstractCellValueDef.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSForcedLineCellValueDef extends AbstractCellValueDef
{
    WSForcedLineCellValueDef(JSONObject pJSONObject) throws JSONException
    {
        super(pJSONObject);
    }
}
