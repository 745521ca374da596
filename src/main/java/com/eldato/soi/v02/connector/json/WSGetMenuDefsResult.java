/*
 * Turns the reply's optional "menuDefs" typed list into WSMenuDef objects, keeping array order.
 * The list must be tagged "WSMenuDef", and any other tag throws IllegalArgumentException before
 * any menu is built.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WSGetMenuDefsResult extends WSResult
{
	private List<WSMenuDef> fMenuDefs;
	
	WSGetMenuDefsResult(JSONObject pJSONObject) throws JSONException {
		// Without the key, getMenuDefs returns null. An empty values array yields an empty list
		// instead.
		if (pJSONObject.has("menuDefs")) {
			JSONObject wListObject = pJSONObject.getJSONObject("menuDefs");
			if (wListObject.getString("WS_LTYPE").equals("WSMenuDef") == false) {
				throw new IllegalArgumentException("List type must be WSMenuDef");
			}
			JSONArray wJSONArray = wListObject.getJSONArray("values");
			List<WSMenuDef> wValues = new ArrayList<WSMenuDef>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++) {
				wValues.add(new WSMenuDef(wJSONArray.getJSONObject(wI)));
			}
			setMenuDefs(wValues);
		}
	}
	public final List<WSMenuDef> getMenuDefs() { return fMenuDefs; }
	public final void setMenuDefs(List<WSMenuDef> pMenuDefs) { fMenuDefs = pMenuDefs; }
}
