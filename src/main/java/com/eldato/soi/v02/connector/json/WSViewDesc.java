/*
 * Describes a view by name, description and id. The public constructor leaves all three null for
 * callers to set, while the JSON constructor reads each of them with getString or getJSONObject.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSViewDesc
{
	private String fDescription;
	private String fName;
	private WSViewId fViewId;

	public WSViewDesc() {}
	
	WSViewDesc(JSONObject pJSONObject) throws JSONException
	{
		setName(pJSONObject.getString("name"));
		// "viewId" is a nested object whose "value" string WSViewId reads, not a plain string.
		setViewId(new WSViewId(pJSONObject.getJSONObject("viewId")));
		setDescription(pJSONObject.getString("description"));
	}

	public final String getDescription()
	{
		return fDescription;
	}

	public final void setDescription(String pDescription)
	{
		fDescription = pDescription;
	}

	public final String getName()
	{
		return fName;
	}

	public final void setName(String pName)
	{
		fName = pName;
	}

	public final WSViewId getViewId()
	{
		return fViewId;
	}

	public final void setViewId(WSViewId pViewId)
	{
		fViewId = pViewId;
	}
}
