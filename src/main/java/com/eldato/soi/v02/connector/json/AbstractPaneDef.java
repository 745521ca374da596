/*
 * Base for pane definitions read from a JSON object: the constructor reads the paneId, name and
 * title keys and stores them, wrapping paneId in a WSPaneId.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public abstract class AbstractPaneDef extends WSValue
{
	private String fName;
	private WSPaneId fPaneId;
	private String fTitle;

	AbstractPaneDef(JSONObject pJSONObject) throws JSONException
	{
		setPaneId(new WSPaneId(pJSONObject.getString("paneId")));
		setName(pJSONObject.getString("name"));
		setTitle(pJSONObject.getString("title"));
	}

	public final String getName()
	{
		return fName;
	}

	/**
	 * The setters are private, so name, pane id and title are set only by this class's constructor
	 * and are fixed after construction.
	 */
	private void setName(String pName)
	{
		fName = pName;
	}

	public final WSPaneId getPaneId()
	{
		return fPaneId;
	}

	private void setPaneId(WSPaneId pPaneId)
	{
		fPaneId = pPaneId;
	}

	public final String getTitle()
	{
		return fTitle;
	}

	private void setTitle(String pTitle)
	{
		fTitle = pTitle;
	}
}
