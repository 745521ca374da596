/*
 * Builds a pane definition for an image picker from a JSON object, keeping the names of the
 * properties that give each image's URL and, optionally, its description.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSImagePickerDef extends AbstractPaneDef
{
	/*
	 * Private Members
	 */
	private String fDescriptionProperty;
	private String fURLProperty;

	/*
	 * Constructors
	 */
	WSImagePickerDef(JSONObject pJSONObject) throws JSONException
	{
		super(pJSONObject);

		// Read with getString and no has() check, unlike the description key below, so this key is
		// treated as required; when "descriptionProperty" is absent the description stays null.
		setURLProperty(pJSONObject.getString("URLProperty"));
		if (pJSONObject.has("descriptionProperty"))
		{
			setDescriptionProperty(pJSONObject.getString("descriptionProperty"));
		}
	}

	/*
	 * Public Properties
	 */
	public String getDescriptionProperty()
	{
		return fDescriptionProperty;
	}
	
	public void setDescriptionProperty(String pDescriptionProperty)
	{
		fDescriptionProperty = pDescriptionProperty;
	}

	public String getURLProperty()
	{
		return fURLProperty;
	}
	
	public void setURLProperty(String pURLProperty)
	{
		fURLProperty = pURLProperty;
	}
}
