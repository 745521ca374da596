/*
 * Pane definition for a calendar view holding the strings given for description, occurrence, start
 * and end date and time properties, plus an initial style. The package-private constructor lets
 * AbstractPaneDef read the shared pane keys, then copies each calendar key it finds into the field
 * of the same name. Each field stays null when its key is absent, and the public setters let
 * callers change values after parsing.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSCalendarDef extends AbstractPaneDef {

	private String fDescriptionProperty;
	private String fEndDateProperty;
	private String fEndTimeProperty;
	private String fInitialStyle;
	private String fOccurDateProperty;
	private String fOccurTimeProperty;
	private String fStartDateProperty;
	private String fStartTimeProperty;

	/**
	 * Keys are checked one by one and independently, so any subset may be present; none is
	 * required, and their order in the JSON does not matter.
	 */
	WSCalendarDef(JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);
		if(pJSONObject.has("descriptionProperty")){
			setDescriptionProperty(pJSONObject.getString("descriptionProperty"));
		}
		if(pJSONObject.has("initialStyle")){
			setInitialStyle(pJSONObject.getString("initialStyle"));
		}
		if(pJSONObject.has("occurDateProperty")){
			setOccurDateProperty(pJSONObject.getString("occurDateProperty"));
		}
		if(pJSONObject.has("occurTimeProperty")){
			setOccurTimeProperty(pJSONObject.getString("occurTimeProperty"));
		}
		// End and start pairs are read separately from the occur pair, so a JSON object may supply
		// either set, both or neither.
		if(pJSONObject.has("endDateProperty")){
			setEndDateProperty(pJSONObject.getString("endDateProperty"));
		}
		if(pJSONObject.has("endTimeProperty")){
			setEndTimeProperty(pJSONObject.getString("endTimeProperty"));
		}
		if(pJSONObject.has("startDateProperty")){
			setStartDateProperty(pJSONObject.getString("startDateProperty"));
		}
		if(pJSONObject.has("startTimeProperty")){
			setStartTimeProperty(pJSONObject.getString("startTimeProperty"));
		}
	}

	public String getDescriptionProperty() {
		return fDescriptionProperty;
	}

	public void setDescriptionProperty(String descriptionProperty) {
		this.fDescriptionProperty = descriptionProperty;
	}

	public String getEndDateProperty() {
		return fEndDateProperty;
	}

	public void setEndDateProperty(String pEndDateProperty) {
		this.fEndDateProperty = pEndDateProperty;
	}

	public String getEndTimeProperty() {
		return fEndTimeProperty;
	}

	public void setEndTimeProperty(String pEndTimeProperty) {
		this.fEndTimeProperty = pEndTimeProperty;
	}

	public String getInitialStyle() {
		return fInitialStyle;
	}

	/**
	 * Stored as given; no set of allowed styles is checked here.
	 */
	public void setInitialStyle(String pInitialStyle) {
		this.fInitialStyle = pInitialStyle;
	}

	public String getOccurDateProperty() {
		return fOccurDateProperty;
	}

	public void setOccurDateProperty(String pOccurDateProperty) {
		this.fOccurDateProperty = pOccurDateProperty;
	}

	public String getOccurTimeProperty() {
		return fOccurTimeProperty;
	}

	public void setOccurTimeProperty(String pOccurTimeProperty) {
		this.fOccurTimeProperty = pOccurTimeProperty;
	}

	public String getStartDateProperty() {
		return fStartDateProperty;
	}

	public void setStartDateProperty(String pStartDateProperty) {
		this.fStartDateProperty = pStartDateProperty;
	}

	public String getStartTimeProperty() {
		return fStartTimeProperty;
	}

	public void setStartTimeProperty(String pStartTimeProperty) {
		this.fStartTimeProperty = pStartTimeProperty;
	}
}
