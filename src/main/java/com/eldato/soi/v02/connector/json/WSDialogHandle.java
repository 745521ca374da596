package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

/**
 * A Dialog can be thought of as the application state along one path of FlowActions.
 * Clients identify a Dialog by its handle.
 *
 */
public class WSDialogHandle extends WSValue {

    // <editor-fold defaultstate="collapsed" desc=">> Instance Variables >>">
    private int fHandleValue;
    private WSSessionHandle fSessionHandle;
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=">> Constructor >>">
    /* package */ WSDialogHandle(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
        
        // The session handle comes from the caller, not the JSON. getInt throws JSONException if
        // "handleValue" is missing or not an integer.
        this.setSessionHandle(pSessionHandle);
        this.setHandleValue(pJSONObject.getInt("handleValue"));
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> Property Getters / Setters >>">
    public final int getHandleValue() {
        return fHandleValue;
    }

    private void setHandleValue(int pHandleValue) {
        this.fHandleValue = pHandleValue;
    }

    public final WSSessionHandle getSessionHandle() {
        return fSessionHandle;
    }

    private void setSessionHandle(WSSessionHandle pSessionHandle) {
        this.fSessionHandle = pSessionHandle;
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=">> WSValue Implementation Methods >>">
    /* package */ Object toJSONParam() throws JSONException {
        
        JSONObject wJSONObject = new JSONObject();
        
        // WS_OTYPE tags the type of this object; the string must stay exactly "WSDialogHandle".
        wJSONObject.put("WS_OTYPE", "WSDialogHandle");
        
        wJSONObject.put("handleValue", this.getHandleValue());
        
        // The session handle is nested as its own JSON object. A handle with a null session handle
        // throws NullPointerException here.
        wJSONObject.put("sessionHandle", this.getSessionHandle().toJSONParam());
        
        return wJSONObject;
    }
    // </editor-fold>

}
