/*
 * Pane definition with no fields of its own; AbstractPaneDef reads the JSON.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSBarcodeScanDef extends AbstractPaneDef {

	WSBarcodeScanDef(JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);
	}
}
