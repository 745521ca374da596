/*
 * Parses a projection definition holding an optional list of property definitions taken from a
 * typed JSON list object.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSProjectionDef extends WSValue {	

	WSProjectionDef(JSONObject pJSONObject) throws JSONException {
		
		if (pJSONObject.has("propertyDefs")) {
			
			JSONObject wListObject = pJSONObject.getJSONObject("propertyDefs");
			this.setPropertyDefs(WSPropertyDef.Util.toNativeList(wListObject));
			
		}
		
	}

	/* Instance methods */
	public final List<WSPropertyDef> getPropertyDefs() {
		return this.fPropertyDefs;
	}
	/**
	 * Copies the given list and wraps the copy as unmodifiable, so later changes to the caller's
	 * list do not show here; without a propertyDefs key the getter returns null, not an empty
	 * list.
	 */
	private void setPropertyDefs(List<WSPropertyDef> pPropertyDefs) {
		this.fPropertyDefs = Collections.unmodifiableList(new ArrayList<WSPropertyDef>(pPropertyDefs));
	}

	/* Instance Attributes */
	private List<WSPropertyDef> fPropertyDefs;

}
