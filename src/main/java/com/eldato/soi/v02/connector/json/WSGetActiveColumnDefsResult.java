/*
 * Reads the reply that carries the active column definitions. This is a typed list under "columns"
 * whose WS_LTYPE must be "WSColumnDef", and its entries become WSColumnDef objects in array order.
 * The reply also carries a "columnsStyle" string. Both setters are private, so the constructor is
 * the only place these values are set.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WSGetActiveColumnDefsResult extends WSResult
{
	private List<WSColumnDef> fColumns;
	private String fColumnsStyle;
	
	WSGetActiveColumnDefsResult(JSONObject pJSONObject) throws JSONException {
		JSONObject wListObject = pJSONObject.getJSONObject("columns");
		String wListType = wListObject.getString("WS_LTYPE");
		// A list tagged with any other element type throws IllegalArgumentException before any
		// column is built, and the tag is included in the message.
		if (!wListType.equals("WSColumnDef")) {
			throw new IllegalArgumentException("Expected list type of WSColumnDef: " + wListType);
		}
		JSONArray wJSONList = wListObject.getJSONArray("values");
		List<WSColumnDef> wColumns = new ArrayList<WSColumnDef>(wJSONList.length());
		for (int wI = 0; wI < wJSONList.length(); wI++) {
			wColumns.add(new WSColumnDef(wJSONList.getJSONObject(wI)));
		}
		setColumns(wColumns);
		// Read only after the column list has been built and stored.
		setColumnsStyle(pJSONObject.getString("columnsStyle"));
	}
	public final List<WSColumnDef> getColumns() { return fColumns; }
	private void setColumns(List<WSColumnDef> pColumns) { fColumns = pColumns; }

	public final String getColumnsStyle() { return fColumnsStyle; }
	private void setColumnsStyle(String pColumnsStyle) { fColumnsStyle = pColumnsStyle; }
}
