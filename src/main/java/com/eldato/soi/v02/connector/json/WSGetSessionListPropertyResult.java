/*
 * Holds a list of strings from the reply's "list" object, converted by JSONSerializer. The base
 * values are recorded first, and the list is read only for a reply that is neither an exception
 * nor a redirection.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class WSGetSessionListPropertyResult extends WSResult 
{
	private List<String> fList;
	
	WSGetSessionListPropertyResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		setBaseValues(pJSONObject);
		if (assumeException(pJSONObject) == false && assumeRedirection(pSessionHandle, pJSONObject) == false) {
			JSONObject wListObject =  pJSONObject.optJSONObject("list");
			List<String> wList = JSONSerializer.toNativeListOfString(wListObject);
			setList(wList);
		}
	}
	
	public final List<String> getList() { return fList; }
	private void setList(List<String> pList) {
		// The list is wrapped read-only, so callers of getList cannot change it.
		// Collections.unmodifiableList throws NullPointerException if it is given null.
		fList = Collections.unmodifiableList(pList);
	}
}
