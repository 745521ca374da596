/*
 * Result that carries one workbench, parsed from the nested "workbench" object only when neither
 * an exception nor a redirection was found.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;

public class WSWorkbenchResult extends WSResult
{
	private WSWorkbench fWorkbench;
	
	WSWorkbenchResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException, IOException
	{
		setBaseValues(pJSONObject);
		// When either check returns true, fWorkbench stays null, so callers must check
		// getWorkbench for null before using it.
		if ((!assumeException(pJSONObject)) && (!assumeRedirection(pSessionHandle, pJSONObject)))
		{
			setWorkbench(new WSWorkbench(pJSONObject.getJSONObject("workbench")));
		}
	}

	public final WSWorkbench getWorkbench()
	{
		return fWorkbench;
	}

	public final void setWorkbench(WSWorkbench pWorkbench)
	{
		fWorkbench = pWorkbench;
	}
}
