/*
 * Reads a tenant assignment answer: when assumeException(pJSONObject) returns false, the
 * "TenantAssignment" string becomes the server path; otherwise getServerPath stays null.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSTenantAssignmentResult extends WSResult
{
	private String fServerPath;
	
	public WSTenantAssignmentResult(JSONObject pJSONObject) throws JSONException
	{
		if (!assumeException(pJSONObject))
		{
			setServerPath(pJSONObject.getString("TenantAssignment"));
		}
	}

	public final String getServerPath()
	{
		return fServerPath;
	}

	private void setServerPath(String pServerPath)
	{
		fServerPath = pServerPath;
	}
}
