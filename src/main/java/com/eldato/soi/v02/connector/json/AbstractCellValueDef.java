/*
 * Base for cell value definitions built from a JSON object; it keeps an optional style string.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public abstract class AbstractCellValueDef extends WSValue
{
	private String fStyle;

	AbstractCellValueDef(JSONObject pJSONObject) throws JSONException
	{
		// Without a "style" key the style stays null.
		if (pJSONObject.has("style"))
		{
			setStyle(pJSONObject.getString("style"));
		}
	}

	public String getStyle()
	{
		return fStyle;
	}

	public void setStyle(String pStyle)
	{
		fStyle = pStyle;
	}

}
