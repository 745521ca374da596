/*
 * Indexes a projection's property definitions by name and keeps their names in the given order,
 * which record classes use to match positional values and annotations to names.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSProjectionDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordDef {

	private Map<String, Object> fPropDefByName;
	private List<String> fRecordSpec;

	/**
	 * Shared map setup that the public constructor runs through this().
	 */
	private RecordDef() {
		fPropDefByName = new HashMap<String, Object>();
	}

	public RecordDef(WSProjectionDef pProjectionDef) {

		this();
		fRecordSpec = new ArrayList<String>(pProjectionDef.getPropertyDefs()
				.size());
		for (int wI = 0; wI < pProjectionDef.getPropertyDefs().size(); wI++) {
			WSPropertyDef wPropDef = (WSPropertyDef) pProjectionDef.getPropertyDefs().get(wI);
			// A repeated name overwrites its map entry but is added to the spec again, so the spec
			// can hold more names than the map.
			fPropDefByName.put(wPropDef.getName(), wPropDef);
			fRecordSpec.add(wPropDef.getName());
		}
	}

	public WSPropertyDef getPropertyDef(String pPropertyName) {
		return (WSPropertyDef) fPropDefByName.get(pPropertyName);
	}

	public List<String> getRecordSpec() {
		return fRecordSpec;
	}

}
