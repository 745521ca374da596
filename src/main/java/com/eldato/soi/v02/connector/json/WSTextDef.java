/*
 * Holds a text pane definition. The superclass constructor reads its own fields from the same JSON
 * object first, then "paneStyle" and "textTitleMessage" are read with getString rather than
 * optString with a default, so the object is expected to carry both keys.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSTextDef extends AbstractPaneDef
{
	private String fPaneStyle;
	private String fTextTitleMessage;
	
	WSTextDef(JSONObject pJSONObject) throws JSONException
	{
		super(pJSONObject);
		setPaneStyle(pJSONObject.getString("paneStyle"));
		setTextTitleMessage(pJSONObject.getString("textTitleMessage"));
	}

	public final String getPaneStyle()
	{
		return fPaneStyle;
	}
	
	public final void setPaneStyle(String pPaneStyle)
	{
		fPaneStyle = pPaneStyle;
	}
	
	public final String getTextTitleMessage()
	{
		return fTextTitleMessage;
	}
	
	public final void setTextTitleMessage(String pTextTitleMessage)
	{
		fTextTitleMessage = pTextTitleMessage;
	}
}
