/*
 * Wraps a reply that lists available values. The constructor records the base values first. Only
 * for a reply that is neither an exception nor a redirection does it convert the optional "list"
 * object, which must be tagged "Object", through JSONSerializer.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.List;

public class WSGetAvailableValuesResult extends WSResult
{
	private List<Object> fList;
	
	WSGetAvailableValuesResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		setBaseValues(pJSONObject);
		if (assumeException(pJSONObject) == false && assumeRedirection(pSessionHandle, pJSONObject) == false) {
			// Without a "list" key, getList returns null rather than an empty list.
			if (pJSONObject.has("list")) {
				JSONObject wListObject = pJSONObject.getJSONObject("list");
				if (wListObject.getString("WS_LTYPE").equals("Object") == false) {
					throw new IllegalArgumentException("List type must be Object");
				}				
				setList(JSONSerializer.toNativeListOfProperty(wListObject));
			}
		}
	}
	
	public final List<Object> getList() { return fList; }
	public final void setList(List<Object> pList) { fList = pList; }
}
