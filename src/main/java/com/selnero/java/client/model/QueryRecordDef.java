/*
 * Extends a record definition with the default open action id and a lookup of sort property
 * definitions by name.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSQueryRecordDef;
import com.eldato.soi.v02.connector.json.WSSortPropertyDef;

import java.util.HashMap;
import java.util.Map;

public class QueryRecordDef extends RecordDef {

	private static final long serialVersionUID = 1L;

	private String fDefaultOpenAction;
	private Map<String, WSSortPropertyDef> fOrderPropDefByName;

	public QueryRecordDef(WSQueryRecordDef pQueryRecordDef) {

		super(pQueryRecordDef);
		fOrderPropDefByName = new HashMap<String, WSSortPropertyDef>();
		setDefaultOpenAction(pQueryRecordDef.getDefaultActionId());
		// Indexed once by name: a name listed twice keeps the later definition, and names without
		// one look up as null.
		for (int wI = 0; wI < pQueryRecordDef.getSortPropertyDefs().size(); wI++) {
			WSSortPropertyDef wPropDef = (WSSortPropertyDef) pQueryRecordDef.getSortPropertyDefs()
					.get(wI);
			fOrderPropDefByName.put(wPropDef.getName(), wPropDef);
		}
	}

	public String getDefaultOpenAction() {
		return fDefaultOpenAction;
	}

	private void setDefaultOpenAction(String pDefaultOpenAction) {
		fDefaultOpenAction = pDefaultOpenAction;
	}

	public WSSortPropertyDef getSortPropertyDef(String pPropertyName) {
		return fOrderPropDefByName.get(pPropertyName);
	}

}
