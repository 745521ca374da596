/*
 * Describes one data point of a graph, read from a JSON object. The constructor requires name,
 * type and legendKey. WSGraphDef builds one of these for each entry of its data point list and one
 * for its identity data point. Only name, type, legend key and plot type have setters, so the
 * other fields are fixed once parsed.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSGraphDataPointDef 
{
	private String fBubbleRadiusName;
	private String fBubbleRadiusType;
	private String fLegendKey;
	private String fName;
	private String fPlotType;
	private String fSeriesColor;
	private String fType;
	private String fXAxisName;
	private String fXAxisType;
	
	WSGraphDataPointDef(JSONObject pJSONObject) throws JSONException {
		setName(pJSONObject.getString("name"));
		setType(pJSONObject.getString("type"));
		setLegendKey(pJSONObject.getString("legendKey"));
		// Each optional key is checked with has before it is read, so a field whose key is absent
		// stays null. This covers plot type, bubble radius name and type, series color, and x-axis
		// name and type.
		if (pJSONObject.has("plotType")) {
			setPlotType(pJSONObject.getString("plotType"));
		}
		if (pJSONObject.has("bubbleRadiusName")) {
			fBubbleRadiusName = pJSONObject.getString("bubbleRadiusName");
		}
		if (pJSONObject.has("bubbleRadiusType")) {
			fBubbleRadiusType = pJSONObject.getString("bubbleRadiusType");
		}
		if (pJSONObject.has("seriesColor")) {
			fSeriesColor = pJSONObject.getString("seriesColor");
		}
		if (pJSONObject.has("xAxisName")) {
			fXAxisName = pJSONObject.getString("xAxisName");
		}
		if (pJSONObject.has("xAxisType")) {
			fXAxisType = pJSONObject.getString("xAxisType");
		}
	}
	public String getBubbleRadiusName() { return fBubbleRadiusName; }
	
	public String getBubbleRadiusType() { return fBubbleRadiusType; }
	
	public String getLegendKey() { return fLegendKey; }
	/**
	 * The parameter is stored as the legend key unchanged.
	 */
	public void setLegendKey(String pLegendLabel) { fLegendKey = pLegendLabel; }
	
	public String getName() { return fName; }
	public void setName(String pName) { fName = pName; }
	
	public String getPlotType() { return fPlotType; }
	public void setPlotType(String pPlotType) { fPlotType = pPlotType; }
	
	public String getSeriesColor() { return fSeriesColor; }
	
	public String getType() { return fType; }
	public void setType(String pType) { fType = pType; }
	
	public String getXAxisName() { return fXAxisName; }
	
	public String getXAxisType() { return fXAxisType; }
}
