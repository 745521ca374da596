/*
 * Parses a lightweight reference to a pane: its id, name, title and type, all read as strings from
 * one JSON object.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSPaneDefRef {	

	WSPaneDefRef(JSONObject pJSONObject) throws JSONException {
		
		// All four keys are read without has() checks, so each is required; the pane id arrives as
		// a plain string and is wrapped through the WSPaneId string constructor, not its JSON one.
		this.setPaneId(new WSPaneId(pJSONObject.getString("paneId")));
		this.setName(pJSONObject.getString("name"));
		this.setTitle(pJSONObject.getString("title"));
		this.setType(pJSONObject.getString("type"));
		
	}

	/* Instance methods */
	public final String getName() {
		return this.fName;
	}
	public final void setName(String pName) {
		this.fName = pName;
	}
	public final WSPaneId getPaneId() {
		return this.fPaneId;
	}
	public final void setPaneId(WSPaneId pPaneId) {
		this.fPaneId = pPaneId;
	}
	public final String getTitle() {
		return this.fTitle;
	}
	public final void setTitle(String pTitle) {
		this.fTitle = pTitle;
	}
	public final String getType() {
		return this.fType;
	}
	public final void setType(String pType) {
		this.fType = pType;
	}

	/* Instance attributes */
	private String fName;
	private WSPaneId fPaneId;
	private String fTitle;
	private String fType;
	
}
