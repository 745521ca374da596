/*
 * Adds to the dialog state an editor record and a separate record of pending writes, holding
 * values that differ from the record. setPendingValue stores a value only when it differs from the
 * current record and drops it when it is set back, so the pending record holds only real edits.
 * setEditorRecord empties the pending writes. mergeEditorRecordValues builds a merged record,
 * installs it, and then re-applies the earlier pending values against it.
 */
package com.selnero.java.client.model;

import com.eldato.soi.v02.connector.json.WSDialogHandle;
import com.eldato.soi.v02.connector.json.WSEditorRecordDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.selnero.java.client.PropertyComparitor;

import java.util.List;

public class EditorModel extends DialogModel {

	private static final long serialVersionUID = 1L;

	private String fEditorMode;
	private EditorRecord fEditorRecord;
	private EditorRecord fPendingWrites;

	public EditorModel(WSDialogHandle pDialogHandle) {
		super(pDialogHandle);
	}

	public EditorModel(WSRedirection pRedirection) {
		super(pRedirection);
	}

	/**
	 * Needs an editor record to be set. The fresh pending record shares that record's definition
	 * and object id but holds no values.
	 */
	public void clearPendingValues() {
		fPendingWrites = new EditorRecord(getEditorRecord().getRecordDef(),
				getEditorRecord().getObjectId());
	}

	public String getEditorMode() {
		return fEditorMode;
	}

	public void setEditorMode(String pEditorMode) {
		fEditorMode = pEditorMode;
	}

	public EditorRecord getEditorRecord() {
		return fEditorRecord;
	}

	public void setEditorRecord(EditorRecord pEditorRecord) {
		fEditorRecord = pEditorRecord;
		// Earlier pending writes are discarded here; mergeEditorRecordValues saves them before
		// calling this and re-applies them after.
		fPendingWrites = new EditorRecord(pEditorRecord.getRecordDef(),
				pEditorRecord.getObjectId());
	}

	public boolean hasGeoFixes() {

		boolean wAnswer = false;
		// Stops at the first property in spec order whose type is GEO_FIX. Every spec name needs a
		// property definition with a non-null type.
		List<String> wSpec = getEditorRecord().getRecordDef().getRecordSpec();
		for (int wI = 0; wI < wSpec.size(); wI++) {
			WSPropertyDef wPD = getEditorRecord().getRecordDef()
					.getPropertyDef(wSpec.get(wI));
			if (wPD.getType().equals("GEO_FIX")) {
				wAnswer = true;
				break;
			}
		}
		return wAnswer;
	}

	public void mergeEditorRecordValues(EditorRecord pEditorRecord) {
		mergeEditorRecordValues(pEditorRecord, false);
	}

	public void mergeEditorRecordValues(EditorRecord pEditorRecord,
			boolean pResetPendings) {

		// Captured before setEditorRecord swaps in an empty pending record; without this the
		// user's edits would be lost.
		EditorRecord wPendingWrites = getPendingWrites();
		EditorRecord wNewEditorRecord = new EditorRecord(this.fEditorRecord,
				pEditorRecord);
		this.setEditorRecord(wNewEditorRecord);
		if (wPendingWrites != null) {
			for (String wPN : wPendingWrites.getRecordDef().getRecordSpec()) {
				if (wPendingWrites.hasValue(wPN)) {
					// setPendingValue compares each saved value against the merged record, so an
					// edit that the incoming values now match is dropped. Example: pending name=B
					// and incoming name=B leave no pending entry.
					setPendingValue(wPN, wPendingWrites.getValue(wPN));
				}
			}
		}
		// Clears every property that pEditorRecord carries from the pending writes, even where the
		// saved edit differed, so incoming values win.
		if (pResetPendings && this.fPendingWrites != null) {
			for (String wPN : pEditorRecord.getRecordDef().getRecordSpec()) {
				if (pEditorRecord.hasValue(wPN)) {
					this.fPendingWrites.removeValue(wPN);
				}
			}
		}
	}

	public boolean hasPendingValues() {
		return fPendingWrites != null && fPendingWrites.hasValues();
	}

	/**
	 * Compare with the EditorRecord that was used to initialize the pending
	 * write cache
	 */
	public boolean hasPendingValue(String pPropertyName) {

		Object wPending = (fPendingWrites == null) ? null
				: getPendingWrites().getValue(pPropertyName);
		Object wOriginal = (fEditorRecord == null) ? null
				: getEditorRecord().getValue(pPropertyName);

		boolean wAnswer;
		// No pending entry gives false, and both values null also gives false. A null pending
		// value over a set original gives true; otherwise the result is true only when
		// PropertyComparitor.isEqual reports a difference. Example: original 5 with pending null
		// gives true.
		if (fPendingWrites == null || !fPendingWrites.hasValue(pPropertyName)) {

			wAnswer = false;

		} else if (wPending == null && wOriginal == null) {
			wAnswer = false;
		} else if (wPending == null && wOriginal != null) {
			wAnswer = true;
		} else if (!PropertyComparitor.isEqual(wOriginal, wPending)) {
			wAnswer = true;
		} else {
			wAnswer = false;
		}
		return wAnswer;
	}

	public EditorRecord getPendingWrites() {
		return fPendingWrites;
	}

	public void setPendingValue(String pPropertyName, Object pValue) {

		Object wOriginal = (fEditorRecord == null) ? null
				: getEditorRecord().getValue(pPropertyName);
		// Example: if the record holds qty=3, setting 4 stores qty=4 as pending, and setting 3
		// again removes that entry.
		if (!PropertyComparitor.isEqual(wOriginal, pValue)) {
			// Created lazily from the current record, which must be set at that point.
			if (fPendingWrites == null)
				fPendingWrites = new EditorRecord(getEditorRecord()
						.getRecordDef(), getEditorRecord().getObjectId());
			fPendingWrites.setValue(pPropertyName, pValue);
		} else {
			if (fPendingWrites != null)
				fPendingWrites.removeValue(pPropertyName);
		}
	}

	public boolean isEditor() {
		return true;
	}

	public void updateEditorRecordDef(WSEditorRecordDef pERD) {
		// Only the current record gets the new definition; the pending record keeps the definition
		// it was created with.
		this.getEditorRecord().updateEditorRecordDef(pERD);
	}
}
