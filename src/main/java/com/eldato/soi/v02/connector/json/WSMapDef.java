/*
 * Pane definition for a map, read from JSON: it stores the names of the properties for
 * description, street, city, state, postal code, latitude and longitude. Every key is optional and
 * every setter is public, so a caller can also fill in or change these names after construction.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSMapDef extends AbstractPaneDef
{
	/*
	 * Private Members
	 */
	private String fCityProperty;
	private String fDescriptionProperty;
	private String fLatitudeProperty;
	private String fLongitudeProperty;
	private String fPostalCodeProperty;
	private String fStateProperty;
	private String fStreetProperty;

	/*
	 * Constructors
	 */
	WSMapDef(JSONObject pJSONObject) throws JSONException
	{
		super(pJSONObject);
		
		// Each key is read with optString and null as the fallback, so a missing key gives a null
		// property name instead of an exception.
		setDescriptionProperty(pJSONObject.optString("descrptionProperty", null));
		setCityProperty(pJSONObject.optString("cityProperty", null));
		setLatitudeProperty(pJSONObject.optString("latitudeProperty", null));
		setLongitudeProperty(pJSONObject.optString("longitudeProperty", null));
		setPostalCodeProperty(pJSONObject.optString("postalCodeProperty", null));
		setStateProperty(pJSONObject.optString("stateProperty", null));
		setStreetProperty(pJSONObject.optString("streetProperty", null));
	}

	/*
	 * Public Properties
	 */
	public String getDescriptionProperty()
	{
		return fDescriptionProperty;
	}

	/**
	 * Setters overwrite without checks, so null or empty names are accepted.
	 */
	public void setDescriptionProperty(String pDescriptionProperty)
	{
		fDescriptionProperty = pDescriptionProperty;
	}

	/**
	 * Getters return the stored name, or null when the JSON omitted it; nothing here checks that
	 * the named property exists.
	 */
	public String getCityProperty()
	{
		return fCityProperty;
	}

	public void setCityProperty(String pCityProperty)
	{
		fCityProperty = pCityProperty;
	}

	public String getLatitudeProperty()
	{
		return fLatitudeProperty;
	}

	public void setLatitudeProperty(String pLatitudeProperty)
	{
		fLatitudeProperty = pLatitudeProperty;
	}

	public String getLongitudeProperty()
	{
		return fLongitudeProperty;
	}

	public void setLongitudeProperty(String pLongitudeProperty)
	{
		fLongitudeProperty = pLongitudeProperty;
	}

	public String getPostalCodeProperty()
	{
		return fPostalCodeProperty;
	}

	public void setPostalCodeProperty(String pPostalCodeProperty)
	{
		fPostalCodeProperty = pPostalCodeProperty;
	}

	public String getStateProperty()
	{
		return fStateProperty;
	}

	public void setStateProperty(String pStateProperty)
	{
		fStateProperty = pStateProperty;
	}

	public String getStreetProperty()
	{
		return fStreetProperty;
	}

	public void setStreetProperty(String pStreetProperty)
	{
		fStreetProperty = pStreetProperty;
	}
}
