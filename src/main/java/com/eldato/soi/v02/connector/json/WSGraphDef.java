/*
 * Describes a graph pane. The constructor reads the common pane fields through AbstractPaneDef,
 * then the graph type, a typed list of WSGraphDataPointDef objects, the identity data point, and
 * optional legend, quadrant and axis settings. Filter data points, the grouping data point and the
 * sample mode are never read from JSON here, and only their setters fill them. All axis label and
 * range fields are read-only after construction.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WSGraphDef extends AbstractPaneDef
{	
	/**
	 * The Cartesian graph type is carried as the text "GRAPH_TYPE_BAR", so graphType must be
	 * compared against this constant rather than its name.
	 */
	public static final String GRAPH_TYPE_CARTESIAN = "GRAPH_TYPE_BAR";	
	public static final String GRAPH_TYPE_PIE = "GRAPH_TYPE_PIE";
	
	/**
	 * Plot type strings. Nothing in this class compares against them.
	 */
	public static final String PLOT_TYPE_BAR = "BAR";
	public static final String PLOT_TYPE_BUBBLE = "BUBBLE";
	public static final String PLOT_TYPE_LINE = "LINE";
	public static final String PLOT_TYPE_SCATTER = "SCATTER";
	public static final String PLOT_TYPE_STACKED = "STACKED";	
			
	private List<WSGraphDataPointDef> fDataPoints;
	/**
	 * Stays false unless the reply includes displayQuadrantLines.
	 */
	private boolean fDisplayQuadrantLines;
	private List<WSGraphDataPointDef> fFilterDataPoints;
	private String fGraphType;
	private WSGraphDataPointDef fGroupingDataPoint;
	private WSGraphDataPointDef fIdentityDataPoint;
	private String fLegendTitle;
	private String fSampleMode;
	private String fXAxisLabel;
	/**
	 * The axis bounds are boxed Long values, so an absent bound stays null and stays distinct from
	 * zero.
	 */
	private Long fXAxisRangeFrom;
	private Long fXAxisRangeTo;
	private String fYAxisLabel;
	private Long fYAxisRangeFrom;
	private Long fYAxisRangeTo;
	
	/**
	 * The parent pane fields are read before any graph key. graphType, dataPoints and
	 * identityDataPoint are read unconditionally, while the remaining keys are read only when
	 * present.
	 */
	WSGraphDef(JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);
		setGraphType(pJSONObject.getString("graphType"));
		JSONObject wListObject = pJSONObject.getJSONObject("dataPoints");
		// A list tagged with another type throws IllegalArgumentException before any data point is
		// built.
		if (wListObject.getString("WS_LTYPE").equals("WSGraphDataPointDef") == false) {
			throw new IllegalArgumentException("List type must be WSGraphDataPointDef");
		}
		JSONArray wJSONArray = wListObject.getJSONArray("values");
		List<WSGraphDataPointDef> wValues = new ArrayList<WSGraphDataPointDef>(wJSONArray.length());
		for (int wI = 0; wI < wJSONArray.length(); wI++) {
			wValues.add(new WSGraphDataPointDef(wJSONArray.getJSONObject(wI)));
		}
		setDataPoints(wValues);
	
		// The identity data point goes through the same WSGraphDataPointDef parsing, so it too
		// needs name, type and legendKey.
		setIdentityDataPoint(new WSGraphDataPointDef(pJSONObject.getJSONObject("identityDataPoint")));
		// Read with optString, unlike the keys read with getString above.
		setLegendTitle(pJSONObject.optString("legendTitle"));
		
		if (pJSONObject.has("displayQuadrantLines")) {
			fDisplayQuadrantLines = pJSONObject.getBoolean("displayQuadrantLines");
		}
		if (pJSONObject.has("xAxisLabel")) {
			fXAxisLabel = pJSONObject.getString("xAxisLabel");
		}
		// getLong's result is autoboxed into the Long field.
		if (pJSONObject.has("xAxisRangeFrom")) {
			fXAxisRangeFrom = pJSONObject.getLong("xAxisRangeFrom");
		}
		if (pJSONObject.has("xAxisRangeTo")) {
			fXAxisRangeTo = pJSONObject.getLong("xAxisRangeTo");
		}
		if (pJSONObject.has("yAxisLabel")) {
			fYAxisLabel = pJSONObject.getString("yAxisLabel");
		}
		if (pJSONObject.has("yAxisRangeFrom")) {
			fYAxisRangeFrom = pJSONObject.getLong("yAxisRangeFrom");
		}
		if (pJSONObject.has("yAxisRangeTo")) {
			fYAxisRangeTo = pJSONObject.getLong("yAxisRangeTo");
		}
	}
	public List<WSGraphDataPointDef> getDataPoints() { return fDataPoints; }	
	public void setDataPoints(List<WSGraphDataPointDef> pDataPoints) { fDataPoints = pDataPoints; }
	
	public boolean getDisplayQuadrantLines() { return fDisplayQuadrantLines; }
	
	public List<WSGraphDataPointDef> getFilterDataPoints() { return fFilterDataPoints; }
	public void setFilterDataPoints(List<WSGraphDataPointDef> pFilterDataPoints) { fFilterDataPoints = pFilterDataPoints; }
	
	public String getGraphType() { return fGraphType; }
	public void setGraphType(String pGraphType) { fGraphType = pGraphType; }
	
	public WSGraphDataPointDef getGroupingDataPoint() { return fGroupingDataPoint; }
	public void setGroupingDataPoint(WSGraphDataPointDef pGroupingDataPoint) { fGroupingDataPoint = pGroupingDataPoint; }
	
	public WSGraphDataPointDef getIdentityDataPoint() { return fIdentityDataPoint; }
	public void setIdentityDataPoint(WSGraphDataPointDef pIdentityDataPoint) { fIdentityDataPoint = pIdentityDataPoint; }
	
	public String getLegendTitle() { return fLegendTitle; }
	public void setLegendTitle(String pLegendTitle) { fLegendTitle = pLegendTitle; }
	
	public String getSampleMode() { return fSampleMode; }
	public void setSampleMode(String pSampleMode) { fSampleMode = pSampleMode; }
	
	public String getXAxisLabel() { return fXAxisLabel; }
	
	public Long getXAxisRangeFrom() { return fXAxisRangeFrom; }
	
	public Long getXAxisRangeTo() { return fXAxisRangeTo; }
	
	public String getYAxisLabel() { return fYAxisLabel; }
	
	public Long getYAxisRangeFrom() { return fYAxisRangeFrom; }
	
	public Long getYAxisRangeTo() { return fYAxisRangeTo; }
}
