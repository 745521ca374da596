/*
 * Extends a query's projection definition with an optional default action id and an optional
 * tagged list of sort property definitions. The superclass parses its part first from the same
 * JSON object. Fields whose keys are absent stay null.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class WSQueryRecordDef extends WSProjectionDef {
	
	private String fDefaultActionId;
	private List<WSSortPropertyDef> fSortPropertyDefs;
	
	WSQueryRecordDef(final JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);
		
		if (pJSONObject.has("defaultActionId")) {
			this.setDefaultActionId(pJSONObject.getString("defaultActionId"));
		}
		if (pJSONObject.has("sortPropertyDefs")) {
			final JSONObject wListObject = pJSONObject.getJSONObject("sortPropertyDefs");
			this.setSortPropertyDefs(WSSortPropertyDef.Util.toNativeList(wListObject));
		}
		
	}

	public final String getDefaultActionId() {
		return this.fDefaultActionId;
	}

	private void setDefaultActionId(final String pDefaultActionId) {
		this.fDefaultActionId = pDefaultActionId;
	}

	public List<WSSortPropertyDef> getSortPropertyDefs() {
		return this.fSortPropertyDefs;
	}

	private void setSortPropertyDefs(final List<WSSortPropertyDef> pSortPropertyDefs) {
		// Wraps the list as a read-only view. When the key is absent, getSortPropertyDefs returns
		// null instead.
		this.fSortPropertyDefs = Collections.unmodifiableList(pSortPropertyDefs);
	}

}
