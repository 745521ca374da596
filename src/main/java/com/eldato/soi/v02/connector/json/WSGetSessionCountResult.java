/*
 * Reads a session count from a reply. After the base values are set, and only for a reply that is
 * neither an exception nor a redirection, the optional "integer" key is read as an int and boxed
 * into fInteger, which stays null when the key is absent.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSGetSessionCountResult extends WSResult
{
	private Integer fInteger;
	
	WSGetSessionCountResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		setBaseValues(pJSONObject);
		if (assumeException(pJSONObject) == false && assumeRedirection(pSessionHandle, pJSONObject) == false) {
			if (pJSONObject.has("integer")) {
				setInteger(pJSONObject.getInt("integer"));
			}
		}
	}
	
	public final Integer getInteger() { return fInteger; }
	private void setInteger(Integer pInteger) { fInteger = pInteger; }
}
