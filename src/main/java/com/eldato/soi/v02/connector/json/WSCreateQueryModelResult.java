/*
 * Parses the reply to a create-query-model request in a fixed order: store the base values, stop
 * if an exception or a redirection is assumed, and otherwise build a dialog handle tied to the
 * given session from the dialogHandle object. After either early stop the handle stays null.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

/**
 * Java DGOI server CreateQueryModelResult.
 */
public class WSCreateQueryModelResult extends WSResult {

	private WSDialogHandle fDialogHandle;

	WSCreateQueryModelResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		this.setBaseValues(pJSONObject);
		if (assumeException(pJSONObject)) return;
		if (assumeRedirection(pSessionHandle, pJSONObject)) return;
		this.setDialogHandle(new WSDialogHandle(pSessionHandle, pJSONObject
				.getJSONObject("dialogHandle")));
	}

	/** The WSDialogHandle, upon success. */
	public final WSDialogHandle getDialogHandle() {
		return this.fDialogHandle;
	}
	
	public final void setDialogHandle(WSDialogHandle pDialogHandle) {
		this.fDialogHandle = pDialogHandle;
	}
}
