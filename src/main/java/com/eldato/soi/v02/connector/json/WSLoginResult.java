/*
 * Result of a login call: the common result values are read first, and the server redirection is
 * parsed only when the response is not taken as an exception.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSLoginResult extends WSResult
{
	/*
	 * Private Members
	 */
	private WSServerRedirection fServerRedirection;

	/*
	 * Constructors
	 */
	WSLoginResult(JSONObject pJSONObject) throws JSONException
	{
		super();
		setBaseValues(pJSONObject);
		// When assumeException returns true the redirection stays null, so callers must check
		// getServerRedirection before using it.
		if (!assumeException(pJSONObject))
		{
			setServerRedirection(new WSServerRedirection(pJSONObject.getJSONObject("serverRedirection")));
		}
		
	}

	/*
	 * Public Properties
	 */
	public final WSServerRedirection getServerRedirection()
	{
		return fServerRedirection;
	}

	private void setServerRedirection(WSServerRedirection pServerRedirection)
	{
		fServerRedirection = pServerRedirection;
	}
}
