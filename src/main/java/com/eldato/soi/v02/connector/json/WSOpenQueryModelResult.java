/*
 * Parses the result of opening a query model into an optional form model and a query record
 * definition, following the same early-exit steps as the editor result.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSOpenQueryModelResult extends WSResult {	

	WSOpenQueryModelResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		
		// Set first so the base values exist even when the object is an exception or a
		// redirection.
		this.setBaseValues(pJSONObject);
		
		if (this.assumeException(pJSONObject))
			return;

		if (this.assumeRedirection(pSessionHandle, pJSONObject))
			return;
		
		/* formModel */
		if (pJSONObject.has("formModel"))
			this.setFormModel(new WSFormModel(pSessionHandle, pJSONObject.getJSONObject("formModel")));
		
		/* queryRecordDef */
		this.setQueryRecordDef(new WSQueryRecordDef(pJSONObject.getJSONObject("queryRecordDef")));

	}

	/* Instance methods */
	public final WSFormModel getFormModel() {
		return this.fFormModel;
	}
	private void setFormModel(WSFormModel pFormModel) {
		this.fFormModel = pFormModel;
	}
	public final WSQueryRecordDef getQueryRecordDef() {
		return this.fQueryRecordDef;
	}
	private void setQueryRecordDef(WSQueryRecordDef pQueryRecordDef) {
		this.fQueryRecordDef = pQueryRecordDef;
	}
	
	/* Instance Attributes */
	private WSFormModel fFormModel;
	private WSQueryRecordDef fQueryRecordDef;

}
