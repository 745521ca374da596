/*
 * Parses the result of performing an action, reading nothing beyond what the superclass and the
 * shared exception and redirection checks handle.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSPerformActionResult extends WSDialogPropertiesResult {

	public WSPerformActionResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		
		super(pJSONObject);
		
		if (this.assumeException(pJSONObject))
			return;
		
		if (this.assumeRedirection(pSessionHandle, pJSONObject))
			return;

	}

}
