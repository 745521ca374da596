/*
 * Carries a query record definition from a reply. The base values are recorded first. The
 * "queryRecordDef" object becomes a WSQueryRecordDef only for a reply that is neither an exception
 * nor a redirection, and the field stays null otherwise.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSGetQueryRecordDefResult extends WSResult
{
	private WSQueryRecordDef fQueryRecordDef;
	
	WSGetQueryRecordDefResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		setBaseValues(pJSONObject);
		if (assumeException(pJSONObject) == false && assumeRedirection(pSessionHandle, pJSONObject) == false) {
			setQueryRecordDef(new WSQueryRecordDef(pJSONObject.getJSONObject("queryRecordDef")));
		}
	}
	public final WSQueryRecordDef getQueryRecordDef() { return fQueryRecordDef; }
	/**
	 * Private, so the constructor alone sets the definition.
	 */
	private void setQueryRecordDef(WSQueryRecordDef pQueryRecordDef) { fQueryRecordDef = pQueryRecordDef; }
}
