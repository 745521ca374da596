/*
 * Wraps a pane identifier string, built either directly from a string or from a JSON object's
 * value key.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSPaneId {	

	public WSPaneId(String pPaneId) {
		
		this.setValue(pPaneId);
		
	}

	WSPaneId(JSONObject pJSONObject) throws JSONException {
		
		this.setValue(pJSONObject.getString("value"));
		
	}

	/* Instance methods */
	public final String getValue() {
		return this.fValue;
	}
	public final void setValue(String pValue) {
		this.fValue = pValue;
	}
	
	/* Instance attributes */
	private String fValue;
	
	@Override
	public String toString() {
		return this.getValue();
	}
	
}
