/*
 * Parses the result of opening an editor model into an editor record definition and an optional
 * form model.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSOpenEditorModelResult extends WSResult {	

	WSOpenEditorModelResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		
		// Base values are set before the early exits, so they are filled even when the result
		// turns out to be an exception or a redirection.
		this.setBaseValues(pJSONObject);
		
		// When either check returns true, construction stops here and both getters below return
		// null.
		if (this.assumeException(pJSONObject))
			return;
		
		if (this.assumeRedirection(pSessionHandle, pJSONObject))
			return;

		/* editorRecordDef */
		this.setEditorRecordDef(new WSEditorRecordDef(pJSONObject.getJSONObject("editorRecordDef")));

		/* formModel */
		if (pJSONObject.has("formModel"))
			this.setFormModel(new WSFormModel(pSessionHandle, pJSONObject.getJSONObject("formModel")));
		
	}

	/* Instance methods */
	public final WSEditorRecordDef getEditorRecordDef() {
		return this.fEditorRecordDef;
	}
	private void setEditorRecordDef(WSEditorRecordDef pEditorRecordDef) {
		this.fEditorRecordDef = pEditorRecordDef;
	}
	public final WSFormModel getFormModel() {
		return this.fFormModel;
	}
	private void setFormModel(WSFormModel pFormModel) {
		this.fFormModel = pFormModel;
	}
	
	/* Instance Attributes */
	private WSEditorRecordDef fEditorRecordDef;
	private WSFormModel fFormModel;

}
