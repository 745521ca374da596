/*
 * Builds the details returned when an editor model is opened, reading up to three optional parts
 * from one JSON object. Menu definitions and the pane definition are stored through the inherited
 * setters, and the editor model result is kept here. Each part is parsed only when its key is
 * present, so an absent key leaves its getter returning null.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSOpenEditorModelDetails extends WSOpenModelDetails {	

	private static final long serialVersionUID = 1L;

	WSOpenEditorModelDetails(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		
		if (pJSONObject.has("getMenuDefsResult"))
			this.setGetMenuDefsResult(new WSGetMenuDefsResult(pJSONObject.getJSONObject("getMenuDefsResult")));
		
		if (pJSONObject.has("getPaneDefResult"))
			this.setGetPaneDefResult(new WSGetPaneDefResult(pJSONObject.getJSONObject("getPaneDefResult")));
		
		if (pJSONObject.has("openEditorModelResult"))
			this.setOpenEditorModelResult(new WSOpenEditorModelResult(pSessionHandle, pJSONObject.getJSONObject("openEditorModelResult")));
	
	}

	/* Instance methods */
	public final WSOpenEditorModelResult getOpenEditorModelResult() {
		return this.fOpenEditorModelResult;
	}
	public final void setOpenEditorModelResult(WSOpenEditorModelResult pOpenEditorModelResult) {
		this.fOpenEditorModelResult = pOpenEditorModelResult;
	}

	/* Instance Attributes */
	private WSOpenEditorModelResult fOpenEditorModelResult;

}
