/*
 * Parses a read reply into an editor record and its record definition, on top of what
 * WSDialogPropertiesResult takes from the same JSON.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSReadResult extends WSDialogPropertiesResult {

	private WSEditorRecord fEditorRecord;
	private WSEditorRecordDef fEditorRecordDef;

	WSReadResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
        super(pJSONObject);
        // Both editor objects are built only when the reply has neither an exception nor a
        // redirection; otherwise their getters return null.
        if (!assumeException(pJSONObject) && !assumeRedirection(pSessionHandle, pJSONObject)) {
            setEditorRecord(new WSEditorRecord(pJSONObject.getJSONObject("editorRecord")));
            setEditorRecordDef(new WSEditorRecordDef(pJSONObject.getJSONObject("editorRecordDef")));
        }
	}

    public final WSEditorRecord getEditorRecord() {
        return fEditorRecord;
    }

    private void setEditorRecord(WSEditorRecord pEditorRecord) {
        fEditorRecord = pEditorRecord;
    }

    public final WSEditorRecordDef getEditorRecordDef() {
        return fEditorRecordDef;
    }

    private void setEditorRecordDef(WSEditorRecordDef pEditorRecordDef) {
        fEditorRecordDef = pEditorRecordDef;
    }

} /* WSReadResult */
