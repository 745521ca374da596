package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

/**
 * An EditorRecordDef defines the members of the EditorRecord.
 * 
 */
public class WSEditorRecordDef extends WSProjectionDef {

    // <editor-fold defaultstate="collapsed" desc=">> Constructors>>">
    /* pkg */ WSEditorRecordDef(JSONObject pJSONObject) throws JSONException {
        // All members come from WSProjectionDef's parsing of the same JSON; this type adds none.
        super(pJSONObject);
    }
    // </editor-fold>

}
