/*
 * Result for calls that return no payload: the base values are read, then the exception and
 * redirection checks run, and the empty branch parses nothing more.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSVoidResult extends WSResult
{
	WSVoidResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException
	{
		setBaseValues(pJSONObject);
		// Because && short-circuits, assumeRedirection runs only when assumeException returns
		// false.
		if ((!assumeException(pJSONObject)) && (!assumeRedirection(pSessionHandle, pJSONObject)))
		{
		}
	}
}
