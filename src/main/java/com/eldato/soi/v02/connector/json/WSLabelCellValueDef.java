/*
 * Cell value definition for a label, holding the text read from the JSON "value" key.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSLabelCellValueDef extends AbstractCellValueDef
{
	/*
	 * Private Members
	 */
	private String fValue;

	/*
	 * Constructors
	 */
	WSLabelCellValueDef(JSONObject pJSONObject) throws JSONException
	{
		super(pJSONObject);
		
		// Read with optString and no has() check, the form this package uses for keys that may be
		// missing.
		setValue(pJSONObject.optString("value"));
		
	}

	/*
	 * Public Properties
	 */
	public final String getValue()
	{
		return fValue;
	}
	
	public void setValue(String pValue)
	{
		fValue = pValue;
	}
}
