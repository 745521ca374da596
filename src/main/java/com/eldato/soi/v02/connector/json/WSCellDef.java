/*
 * Cell definition holding a read-only list of cell value definitions parsed from the "values" list
 * object.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSCellDef extends WSValue { 

	private List<WSCellValueDef> fValues;

	WSCellDef(JSONObject pJSONObject) throws JSONException {
		JSONObject wListObject = pJSONObject.getJSONObject("values");
		setValues(WSCellValueDef.Util.toNativeList(wListObject));
	}

	public final List<WSCellValueDef> getValues() {
		return fValues;
	}

	private void setValues(List<WSCellValueDef> pValues) {
		// Copies before wrapping, so neither callers nor the source list can change the stored
		// values.
		this.fValues = Collections.unmodifiableList(new ArrayList<WSCellValueDef>(pValues));
	}

}
