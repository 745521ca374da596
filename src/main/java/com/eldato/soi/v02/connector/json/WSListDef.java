/*
 * Pane definition for a list, read from JSON: a required style string, plus an optional starting
 * column count and optional override GML text.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSListDef extends AbstractPaneDef
{
	/**
	 * Column count kept when the JSON carries no "initialColumns" key.
	 */
	public static final int DEFAULT_FORM_COLUMNS = 3;

	/*
	 * Private Members
	 */
	private int fInitialColumns = DEFAULT_FORM_COLUMNS;
	private String fOverrideGML;
	private String fStyle;

	/*
	 * Type-Safe Enumerations
	 */
	public static enum Style
	{
		/**
		 * Known style names; the style itself is stored as a raw string and is not converted to
		 * this enum here, so an unlisted style does not stop parsing.
		 */
		TABULAR,
		DETAILS_FORM,
		DEFAULT,
		FORM
	}

	/*
	 * Constructors
	 */
	WSListDef(JSONObject pJSONObject) throws JSONException
	{
		super(pJSONObject);
		
		setStyle(pJSONObject.getString("style"));
		if (pJSONObject.has("initialColumns"))
		{
			setInitialColumns(pJSONObject.getInt("initialColumns"));
		}
		if (pJSONObject.has("overrideGML"))
		{
			setOverrideGML(pJSONObject.getString("overrideGML"));
		}
		
	}

	/*
	 * Public Properties
	 */
	public int getInitialColumns()
	{
		return fInitialColumns;
	}

	public void setInitialColumns(int pInitialColumns)
	{
		fInitialColumns = pInitialColumns;
	}

	public String getOverrideGML()
	{
		return fOverrideGML;
	}

	/**
	 * Private, so the override GML can only come from the JSON during construction.
	 */
	private void setOverrideGML(String pOverrideGML)
	{
		fOverrideGML = pOverrideGML;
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
