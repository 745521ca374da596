/*
 * Holds one row of a query result: a required object id, an optional list of property values
 * decoded by JSONSerializer, an optional list of per-property annotations, and an optional
 * annotation for the whole record. Sections absent from the JSON leave their fields null, and
 * lists are stored as read-only views.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSQueryRecord extends WSValue {
	
	private String fObjectId;
	private List<Object> fProperties;
	private List<WSDataAnnotation> fPropertyAnnotations;
	private WSDataAnnotation fRecordAnnotation;
	
	WSQueryRecord(final JSONObject pJSONObject) throws JSONException {
		this.setObjectId(pJSONObject.getString("objectId"));

		if (pJSONObject.has("properties")) {
			final JSONObject wListObject = pJSONObject.getJSONObject("properties");    // Lists of custom types have a different container
			this.setProperties(JSONSerializer.toNativeListOfProperty(wListObject));
		}
		
		if (pJSONObject.has("propertyAnnotations")) {
			final JSONObject wListObject = pJSONObject.getJSONObject("propertyAnnotations");    // Lists of custom types have a different container
			// A missing WS_LTYPE throws JSONException, and any tag other than WSDataAnnotation
			// throws IllegalArgumentException.
			if (!wListObject.getString("WS_LTYPE").equals("WSDataAnnotation")) {
				throw new IllegalArgumentException("Expected list type of WSDataAnnotation: " + "WSDataAnnotation");
			}
			final JSONArray wJSONArray = wListObject.getJSONArray("values");
			final List<WSDataAnnotation> wList = new ArrayList<WSDataAnnotation>(wJSONArray.length());
			// Each entry stays at its original index: a JSON null becomes a null element rather
			// than being skipped, so annotation i still lines up with position i of the array.
			// Every non-null entry must be a JSON object, or the cast throws ClassCastException.
			for (int wI = 0; wI < wJSONArray.length(); ++wI) {
				Object wO = wJSONArray.get(wI);
				if (wO == JSONObject.NULL) wList.add(null); // Some array items will be null
				else wList.add(new WSDataAnnotation((JSONObject) wO));
			}
			this.setPropertyAnnotations(wList);
		}

		if (pJSONObject.has("recordAnnotation")) {
			final JSONObject wJSON = pJSONObject.getJSONObject("recordAnnotation");
			this.setRecordAnnotation(new WSDataAnnotation(wJSON));
		}
	}
	
	public final List<WSDataAnnotation> getPropertyAnnotations() {
		return this.fPropertyAnnotations;
	}
	
	private void setPropertyAnnotations(final List<WSDataAnnotation> pPropertyAnnotations) {
		// Collections.unmodifiableList accepts the null entries kept by the constructor.
		this.fPropertyAnnotations = Collections.unmodifiableList(pPropertyAnnotations);
	}

	public final String getObjectId() {
		return this.fObjectId;
	}
	
	private void setObjectId(final String pObjectId) {
		this.fObjectId = pObjectId;
	}
	
	public final List<Object> getProperties() {
		return this.fProperties;
	}
	
	private void setProperties(final List<Object> pProperties) {
		this.fProperties = Collections.unmodifiableList(pProperties);
	}
	
	public final WSDataAnnotation getRecordAnnotation() {
		return this.fRecordAnnotation;
	}
	
	private void setRecordAnnotation(final WSDataAnnotation pRecordAnnotation) {
		this.fRecordAnnotation = pRecordAnnotation;
	}

}
