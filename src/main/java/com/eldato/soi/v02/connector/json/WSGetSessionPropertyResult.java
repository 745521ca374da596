/*
 * Reads one session property value. After the base values are set, and only for a reply that is
 * neither an exception nor a redirection, the optional "value" string is passed to the inherited
 * setValue.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSGetSessionPropertyResult extends WSResult
{
	WSGetSessionPropertyResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		setBaseValues(pJSONObject);
		if (assumeException(pJSONObject) == false && assumeRedirection(pSessionHandle, pJSONObject) == false) {
			if (pJSONObject.has("value")) {
				setValue(pJSONObject.getString("value"));
			}
		}
	}
}
