/*
 * Builds the details returned when a query model is opened, reading up to four optional parts from
 * one JSON object. Menu and pane definitions go into the inherited fields, while the active column
 * definitions and the query model result are kept here. Every part is guarded by a has() check, so
 * a missing key just leaves its getter returning null.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSOpenQueryModelDetails extends WSOpenModelDetails {	

	private static final long serialVersionUID = 1L;

	WSOpenQueryModelDetails(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		
		if (pJSONObject.has("getActiveColumnDefsResult"))
			this.setGetActiveColumnDefsResult(new WSGetActiveColumnDefsResult(pJSONObject.getJSONObject("getActiveColumnDefsResult")));
		
		if (pJSONObject.has("getMenuDefsResult"))
			this.setGetMenuDefsResult(new WSGetMenuDefsResult(pJSONObject.getJSONObject("getMenuDefsResult")));
		
		if (pJSONObject.has("getPaneDefResult"))
			this.setGetPaneDefResult(new WSGetPaneDefResult(pJSONObject.getJSONObject("getPaneDefResult")));
		
		// The session handle is passed only to the query model result, the one nested part here
		// whose constructor takes it.
		if (pJSONObject.has("openQueryModelResult"))
			this.setOpenQueryModelResult(new WSOpenQueryModelResult(pSessionHandle, pJSONObject.getJSONObject("openQueryModelResult")));
	
	}

	/* Instance methods */
	public final WSGetActiveColumnDefsResult getGetActiveColumnDefsResult() {
		return this.fGetActiveColumnDefsResult;
	}
	public final void setGetActiveColumnDefsResult(WSGetActiveColumnDefsResult pGetActiveColumnDefsResult) {
		this.fGetActiveColumnDefsResult = pGetActiveColumnDefsResult;
	}
	public final WSOpenQueryModelResult getOpenQueryModelResult() {
		return this.fOpenQueryModelResult;
	}
	public final void setOpenQueryModelResult(WSOpenQueryModelResult pOpenQueryModelResult) {
		this.fOpenQueryModelResult = pOpenQueryModelResult;
	}

	/* Instance attributes */
	private WSGetActiveColumnDefsResult fGetActiveColumnDefsResult;
	private WSOpenQueryModelResult fOpenQueryModelResult;

}
