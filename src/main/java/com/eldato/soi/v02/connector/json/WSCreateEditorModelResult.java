/*
 * Parses the reply to a create-editor-model request. Base values are stored first, then an assumed
 * exception or redirection ends construction. Only otherwise is the dialogHandle object read into
 * a handle bound to the given session.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

/**
 * Java DGOI server CreateEditorModelResult.
 */ 
public class WSCreateEditorModelResult extends WSResult {

	
	private WSDialogHandle fDialogHandle;
	
	WSCreateEditorModelResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		this.setBaseValues(pJSONObject);
		if (assumeException(pJSONObject)) return;
		if (assumeRedirection(pSessionHandle, pJSONObject)) return;
		this.setDialogHandle(new WSDialogHandle(pSessionHandle, pJSONObject.getJSONObject("dialogHandle")));
	}

	public final WSDialogHandle getDialogHandle() {
		return this.fDialogHandle;
	}
	
	public final void setDialogHandle(WSDialogHandle pDialogHandle) {
		this.fDialogHandle = pDialogHandle;
	}
}
