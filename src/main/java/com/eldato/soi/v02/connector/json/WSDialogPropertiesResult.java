package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.Map;

/**
 * A Dialog has a DialogProperties (String->String) Map.
 *
 */
public abstract class WSDialogPropertiesResult extends WSResult {

    // <editor-fold defaultstate="collapsed" desc=">> Instance Variables>>">
    private DialogProperties fDialogProperties = new DialogProperties();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Constructor>>">
    /* package */ WSDialogPropertiesResult() {
    }

    /* package */ WSDialogPropertiesResult(JSONObject pJSONObject) throws JSONException {
        this.setBaseValues(pJSONObject);
        // "dialogProperties" is optional. When it is absent, the result keeps the empty
        // DialogProperties created at field initialisation.
        if (pJSONObject.has("dialogProperties")) {
            this.setDialogProperties(JSONSerializer.toNativeMapOfString(pJSONObject.getJSONObject("dialogProperties")));
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Property Getters / Setters>>">
    public DialogProperties getDialogProperties() {
        return this.fDialogProperties;
    }

    public void setDialogProperties(DialogProperties pDialogProperties) {
        this.fDialogProperties = pDialogProperties;
    }

    /**
     * Unlike the other overload, this keeps the same DialogProperties instance. It clears it and
     * copies the entries in, so anyone holding the old reference sees the new contents.
     */
    public final void setDialogProperties(Map<String, String> pDialogProperties) {
        this.fDialogProperties.clear();
        this.fDialogProperties.putAll(pDialogProperties);
    }
    // </editor-fold>

}
