/*
 * Wraps a view id string, built either directly or from the "value" key of a JSON object.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSViewId
{
	private String fValue;

	public WSViewId(String pValue)
	{
		setValue(pValue);
	}
	
	WSViewId(JSONObject pJSONObject) throws JSONException
	{
		setValue(pJSONObject.getString("value"));
	}

	public final String getValue()
	{
		return fValue;
	}

	public final void setValue(String pValue)
	{
		fValue = pValue;
	}
	
	@Override
	public String toString()
	{
		// Returns the raw value, so this returns null when the value was never set or was set to
		// null.
		return getValue();
	}
}
