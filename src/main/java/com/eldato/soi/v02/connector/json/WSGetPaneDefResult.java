/*
 * Holds the single WSPaneDef built from the reply's "paneDef" object. Nothing else in the reply is
 * read.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSGetPaneDefResult extends WSResult
{
	private WSPaneDef fPaneDef;
	
	WSGetPaneDefResult(JSONObject pJSONObject) throws JSONException {
		setPaneDef(new WSPaneDef(pJSONObject.getJSONObject("paneDef")));
	}
	public final WSPaneDef getPaneDef() { return fPaneDef; }
	public final void setPaneDef(WSPaneDef pPaneDef) { fPaneDef = pPaneDef; }
}
