/*
 * Turns one query row, whose values arrive as a positional list, into a map keyed by name, using
 * the order of the query record definition's spec. Property annotations are matched to names in
 * the same positional way. getValueByName hides the JSON null marker behind Java null.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSDataAnnotation;
import com.eldato.soi.v02.connector.json.WSQueryRecord;
import com.selnero.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class QueryRecord implements DataAnnotationSource {

	private QueryRecordDef fQueryRecordDef;
	private String fObjectId;
	private Map<String, Object> fValuesByName;
	private Map<String, DataAnnotation> fPropertyAnnotations;
	private DataAnnotation fRecordAnnotation;

	public QueryRecord(QueryRecordDef pQueryRecordDef,
			WSQueryRecord pWSQueryRecord) {

		this.fQueryRecordDef = pQueryRecordDef;
		fObjectId = pWSQueryRecord.getObjectId();
		fValuesByName = new HashMap<String, Object>();

		// The name at position wX in the spec labels the value at position wX, so the row needs at
		// least as many values as the spec has names. Example: spec [id, name] with values [7, x]
		// gives id=7 and name=x.
		for (int wX = 0; wX < fQueryRecordDef.getRecordSpec().size(); wX++) {
			String wPropName = fQueryRecordDef.getRecordSpec().get(wX);
			Object wValue = pWSQueryRecord.getProperties().get(wX);
			fValuesByName.put(wPropName, wValue);
		}

		if (pWSQueryRecord.getPropertyAnnotations() != null) {
			fPropertyAnnotations = new HashMap<String, DataAnnotation>();
			for (int wX = 0; wX < pWSQueryRecord.getPropertyAnnotations()
					.size(); wX++) {
				String wPropertyName = getQueryRecordDef().getRecordSpec().get(
						wX);
				WSDataAnnotation wWSDA = (WSDataAnnotation) pWSQueryRecord
						.getPropertyAnnotations().get(wX);
				if (wWSDA != null) {
					fPropertyAnnotations.put(wPropertyName, new DataAnnotation(
							wWSDA));
				} else {
					// The key is kept even when there is no annotation.
					fPropertyAnnotations.put(wPropertyName, null);
				}
			}
		}

		if (pWSQueryRecord.getRecordAnnotation() != null) {
			fRecordAnnotation = new DataAnnotation(
					pWSQueryRecord.getRecordAnnotation());
		}
	}

	public final String getObjectId() {
		return fObjectId;
	}

	@Override
	public final Map<String, DataAnnotation> getPropertyAnnotations() {
		return fPropertyAnnotations;
	}

	public QueryRecordDef getQueryRecordDef() {
		return fQueryRecordDef;
	}

	@Override
	public final DataAnnotation getRecordAnnotation() {
		return fRecordAnnotation;
	}

	public Object getValueByName(String pPropName) {

		Object wValue = fValuesByName.get(pPropName);
		// Absent names and JSON nulls both read as null here, so callers cannot tell them apart.
		return (wValue == JSONObject.NULL) ? null : wValue;
	}
}
