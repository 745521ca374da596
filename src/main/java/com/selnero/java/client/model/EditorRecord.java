/*
 * Stores one editor record's values by property name, along with its definition, object id and
 * optional property and record annotations. Records built from server data or by merging two
 * records are frozen, so setValue, removeValue and setObjectId then throw. Only the
 * definition-and-id constructor leaves a record writable, and EditorModel uses such records as
 * pending-write buffers. getValue maps stored JSON nulls back to Java null, and toWSEditorRecord
 * converts the values back to the wire form.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSDataAnnotation;
import com.eldato.soi.v02.connector.json.WSEditorRecord;
import com.eldato.soi.v02.connector.json.WSEditorRecordDef;
import com.eldato.soi.v02.connector.json.WSProperty;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EditorRecord implements DataAnnotationSource {

	private static final long serialVersionUID = 1L;

	private String fObjectId;
	private RecordDef fRecordDef;
	/**
	 * Set to true only at the end of the two copying constructors, after setObjectId has run,
	 * because setObjectId checks this flag.
	 */
	private boolean fImmutable = false;
	private Map<String, Object> fValueByName;
	private Map<String, DataAnnotation> fPropertyAnnotations;
	private DataAnnotation fRecordAnnotation;

	public EditorRecord(WSEditorRecord pWSEditorRecord,
			WSEditorRecordDef pEditorRecordDef) {

		fValueByName = new HashMap<String, Object>();
		setRecordDef(new RecordDef(pEditorRecordDef));
		// Values are stored as sent, including JSON null markers. Properties the record lacks get
		// no entry, so hasValue reports false for them.
		for (int i = 0; i < pWSEditorRecord.getProperties().size(); i++) {
			String wPropertyName = ((WSProperty) pWSEditorRecord.getProperties().get(i))
					.getName();
			fValueByName.put(wPropertyName, ((WSProperty) pWSEditorRecord.getProperties()
					.get(i)).getValue());
		}

		setObjectId(pWSEditorRecord.getObjectId());
		fImmutable = true;

		if (pWSEditorRecord.getPropertyAnnotations() != null) {
			fPropertyAnnotations = new HashMap<String, DataAnnotation>();
			for (int wX = 0; wX < pWSEditorRecord.getPropertyAnnotations()
					.size(); wX++) {
				// Annotations are matched to names by position, so index wX in the annotation list
				// takes the name at index wX in the record spec. Both lists must therefore share
				// the same order.
				String wPropertyName = getRecordDef().getRecordSpec().get(wX);
				WSDataAnnotation wWSDA = (WSDataAnnotation) pWSEditorRecord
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

		if (pWSEditorRecord.getRecordAnnotation() != null) {
			fRecordAnnotation = new DataAnnotation(
					pWSEditorRecord.getRecordAnnotation());
		}
	}

	/**
	 * Takes the definition, id and annotations from pOriginal and gives every spec name an entry,
	 * null where pOriginal had none. It then overlays only the values that pAdditional actually
	 * holds. Example: original {a=1, b=2} plus additional {b=5} gives {a=1, b=5}.
	 */
	public EditorRecord(EditorRecord pOriginal, EditorRecord pAdditional) {

		fValueByName = new HashMap<String, Object>();
		// copy the original values
		setObjectId(pOriginal.getObjectId());
		setRecordDef(pOriginal.getRecordDef());
		for (String wPN : pOriginal.getRecordDef().getRecordSpec()) {
			fValueByName.put(wPN, pOriginal.getValue(wPN));
		}
		// Both annotation fields refer to the original's objects rather than to copies.
		fPropertyAnnotations = pOriginal.getPropertyAnnotations();
		fRecordAnnotation = pOriginal.getRecordAnnotation();
		// and now set any additional values
		for (String wPN : pAdditional.getRecordDef().getRecordSpec()) {
			if (pAdditional.hasValue(wPN)) {
				fValueByName.put(wPN, pAdditional.getValue(wPN));
			}
		}
		fImmutable = true;
	}

	/**
	 * Stays mutable, because this constructor never sets fImmutable.
	 */
	public EditorRecord(RecordDef pRecordDef, String pObjectId) {
		fValueByName = new HashMap<String, Object>();
		setRecordDef(pRecordDef);
		setObjectId(pObjectId);
	}

	@Override
	public final Map<String, DataAnnotation> getPropertyAnnotations() {
		return fPropertyAnnotations;
	}

	@Override
	public final DataAnnotation getRecordAnnotation() {
		return fRecordAnnotation;
	}

	public RecordDef getRecordDef() {
		return fRecordDef;
	}

	private void setRecordDef(RecordDef pRecordDef) {
		fRecordDef = pRecordDef;
	}

	public String getObjectId() {
		return fObjectId;
	}

	private void setObjectId(String pObjectId) {
		if (fImmutable) {
			throw new RuntimeException("Editor record is immutable.");
		}
		this.fObjectId = pObjectId;
	}

	public Object getValue(String pPropertyName) {
		Object wAnswer = fValueByName.get(pPropertyName);
		// setValue stores null as JSONObject.NULL so that hasValue still sees the key; this turns
		// it back into null for readers.
		if (wAnswer == JSONObject.NULL) {
			wAnswer = null;
		}
		return wAnswer;
	}

	public boolean hasValue(String pPropertyName) {
		return fValueByName.containsKey(pPropertyName);
	}

	/**
	 * Return true if receiver has any values at all
	 */
	public boolean hasValues() {
		return fValueByName.size() > 0;
	}

	public void removeValue(String pPropertyName) {
		if (fImmutable) {
			throw new RuntimeException("Editor record is immutable.");
		}
		fValueByName.remove(pPropertyName);
	}

	public void setValue(String pPropertyName, Object pValue) {
		if (fImmutable) {
			throw new RuntimeException("Editor record is immutable.");
		}
		// Only names in the record definition are accepted.
		if (getRecordDef().getPropertyDef(pPropertyName) == null) {
			throw new RuntimeException("Cannot set property " + pPropertyName);
		}
		fValueByName.put(pPropertyName, pValue == null ? JSONObject.NULL
				: pValue);
	}

	public WSEditorRecord toWSEditorRecord() {

		WSEditorRecord wAnswer = new WSEditorRecord(getObjectId());
		// Walks stored values in map order, not spec order. Binary-reference properties are sent
		// only when their data-dictionary type is KEY_UPLOAD_FILE, and every stored name needs a
		// property definition.
		for (Iterator<String> wIter = fValueByName.keySet().iterator(); wIter
				.hasNext();) {
			String wName = wIter.next();
			WSPropertyDef wPD = getRecordDef().getPropertyDef(wName);
			boolean wShouldInclude = (wPD.isBinaryRefType()
					&& wPD.isDataDictType(DataDictionary.KEY_UPLOAD_FILE)) ? true
					: false;
			if (!wPD.isBinaryRefType() || wShouldInclude) {
				Object wValue = fValueByName.get(wName);
				// The merge constructor can store plain null, so it is sent as JSON null here.
				if (wValue == null) {
					wValue = JSONObject.NULL;
				}
				wAnswer.setProperty(wName, wValue);
			}
		}
		return wAnswer;
	}

	public void updateEditorRecordDef(WSEditorRecordDef pERD) {
		setRecordDef(new RecordDef(pERD));
	}

}
