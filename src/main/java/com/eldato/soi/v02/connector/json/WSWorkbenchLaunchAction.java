/*
 * A workbench launch action with four string fields. They are read from JSON when a response
 * arrives and written back by toJSONParam, so the action can be passed as a call parameter.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;

public class WSWorkbenchLaunchAction extends WSValue
{
	private String fIconBase;
	private String fId;
	private String fName;
	private String fWorkbenchId;
	
	WSWorkbenchLaunchAction(JSONObject pJSONObject) throws JSONException, IOException
	{
		// All four keys are read with getString, unlike the optString reads in WSUserMessage, so
		// the response is expected to carry each of them.
		setIconBase(pJSONObject.getString("iconBase"));
		setId(pJSONObject.getString("id"));
		setName(pJSONObject.getString("name"));
		setWorkbenchId(pJSONObject.getString("workbenchId"));
	}

	public String getIconBase()
	{
		return fIconBase;
	}

	public void setIconBase(String pIconBase)
	{
		fIconBase = pIconBase;
	}

	public String getId()
	{
		return fId;
	}

	public void setId(String pId)
	{
		fId = pId;
	}

	public String getName()
	{
		return fName;
	}

	public void setName(String pName)
	{
		fName = pName;
	}

	public String getWorkbenchId()
	{
		return fWorkbenchId;
	}

	public void setWorkbenchId(String pWorkbenchId)
	{
		fWorkbenchId = pWorkbenchId;
	}
	
	/**
	 * Overrides the throwing base version. It writes a "WS_OTYPE" tag naming the type plus the
	 * same four keys the constructor reads, so an action parsed from a response serializes back
	 * with matching key names.
	 */
	@Override
	Object toJSONParam() throws JSONException
	{
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE", "WSWorkbenchLaunchAction");
		wJSONObject.put("iconBase", getIconBase());
		wJSONObject.put("id", getId());
		wJSONObject.put("name", getName());
		wJSONObject.put("workbenchId", getWorkbenchId());
		return wJSONObject;
	}
}
