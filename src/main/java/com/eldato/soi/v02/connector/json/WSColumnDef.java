/*
 * Describes one column and is read from JSON through a package-private constructor. Heading and
 * name are read outright, while the nested details and property definitions are parsed only when
 * their keys exist and stay null otherwise. All setters are private, so a column cannot be changed
 * once built.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

/**
 * Java DGOI server ColumnDef.
 */
public class WSColumnDef {

	private WSDetailsDef fDetailsDef;

	private String fHeading;

	private String fName;

	private WSPropertyDef fPropertyDef;

	WSColumnDef(JSONObject pJSONObject) throws JSONException {
		// The nested detailsDef object is handed to WSDetailsDef, which reads its own required
		// keys and rows grid.
		if (pJSONObject.has("detailsDef")) this.setDetailsDef(new WSDetailsDef(pJSONObject.getJSONObject("detailsDef")));
		this.setHeading(pJSONObject.getString("heading"));
		this.setName(pJSONObject.getString("name"));
		if (pJSONObject.has("propertyDef")) this.setPropertyDef(new WSPropertyDef(pJSONObject.getJSONObject("propertyDef")));
	}

	/** The DetailsDef, or null if none. */
	public final WSDetailsDef getDetailsDef() {
		return this.fDetailsDef;
	}
	
	private void setDetailsDef(WSDetailsDef pDetailsDef) {
		this.fDetailsDef = pDetailsDef;
	}

	
	/** The heading text. */
	public final String getHeading() {
		return this.fHeading;
	}
	
	private void setHeading(String pHeading) {
		this.fHeading = pHeading;
	}

	
	/** The name. */
	public final String getName() {
		return this.fName;
	}
	
	private void setName(String pName) {
		this.fName = pName;
	}

	
	/**
	 * The PropertyDef, or null if none.
	 */
	public WSPropertyDef getPropertyDef() {
		return this.fPropertyDef;
	}
	
	private void setPropertyDef(WSPropertyDef pPropertyDef) {
		this.fPropertyDef = pPropertyDef;
	}
}
