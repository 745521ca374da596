/*
 * Parses the result of a perform call, adding an optional return value to the dialog properties
 * parsed by the superclass.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSPerformResult extends WSDialogPropertiesResult {	

	WSPerformResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		
		super(pJSONObject);
		
		if (this.assumeException(pJSONObject))
			return;
	
		if (this.assumeRedirection(pSessionHandle, pJSONObject))
			return;
	
		/* returnValue */
		if (pJSONObject.has("returnValue"))
			this.setReturnValue(JSONSerializer.toNativeProperty(pJSONObject.get("returnValue")));
		
	}

	/* Instance methods */
	public final Object getReturnValue() {
		return this.fReturnValue;
	}
	private void setReturnValue(Object pReturnValue) {
		this.fReturnValue = pReturnValue;
	}
	
	/* Instance Attributes */
	private Object fReturnValue;

}
