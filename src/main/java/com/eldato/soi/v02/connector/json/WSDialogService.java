package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;

/**
 * A WSDialogService services a Dialog. Dialog Services (CRUD,FlowAction) always
 * require a WSDialogHandle to identify the Dialog that the operation should act
 * upon.
 *
 */
public class WSDialogService extends WSService {

    // <editor-fold defaultstate="collapsed" desc=">> Constructor>>">
    protected WSDialogService(String pServiceName) {
        super(pServiceName);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=">> CRUD Methods>>">
    /**
     * A Dialog CRUD Service Method. Close the Dialog on the server.
     *
     * @param pDialogHandle
     * @return
     * @throws JSONException
     */
    public final WSVoidResult close(WSDialogHandle pDialogHandle) throws JSONException, IOException {

        // Every dialog call is built from the dialog handle of the dialog it acts on.
        JSONCall wJSONCall = this.getNewJSONCall(pDialogHandle);

        wJSONCall.setMethod("close");
        // add a parameter to the JSONCall object
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        // perform the call to the server, which returns an object of type JSONObject
        JSONObject wResultObject = wJSONCall.perform();

        // return a new object constructed with the result
        return new WSVoidResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * A Dialog CRUD Service Method. Get the Dialog's menuDefs from the server.
     *
     * @param pDialogHandle
     * @return
     * @throws JSONException
     */
    public final WSGetMenuDefsResult getMenuDefs(WSDialogHandle pDialogHandle) throws JSONException, IOException {

        JSONCall wJSONCall = this.getNewJSONCall(pDialogHandle);

        wJSONCall.setMethod("getMenuDefs");
        // add a paramater to the JSONCall object
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());

        // perform the call to the server
        JSONObject wResultObject = wJSONCall.perform();

        return new WSGetMenuDefsResult(wResultObject);
    }

    /**
     * A Dialog CRUD Service Method. Get the definition of one of the Dialog's
     * panes from the server.
     *
     * @param pDialogHandle
     * @param pPaneId
     * @return
     * @throws JSONException
     */
    public final WSGetPaneDefResult getPaneDef(WSDialogHandle pDialogHandle, WSPaneId pPaneId) throws JSONException, IOException {

        JSONCall wJSONCall = this.getNewJSONCall(pDialogHandle);

        wJSONCall.setMethod("getPaneDef");
        // add a paramater to the JSONCall object
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        // The pane id is sent as its bare value, not as a nested JSON object.
        wJSONCall.setParam("paneId", pPaneId.getValue());

        // perform the call to the server
        JSONObject wResultObject = wJSONCall.perform();

        return new WSGetPaneDefResult(wResultObject);

    }
    // </editor-fold>

    /**
     * Returns an object of type WSException given an object of type Exception
     * @param pJavaException
     * @return
     */
    protected final WSException makeWSException(Exception pJavaException) {

        // This returns null if the JSON cannot be built. The JSONException is only printed, so
        // callers must allow for a null result.
        WSException wWSException = null;
        JSONObject wJSONObject = new JSONObject();

        try {
            // The fully qualified class name of the Java exception becomes the "name" entry.
            wJSONObject.put("name", pJavaException.getClass().getName());
            wJSONObject.put("message", pJavaException.getMessage());
            wWSException = new WSException(wJSONObject);
        } catch (JSONException wE) {
            wE.printStackTrace();
        }

        return wWSException;
    }

}
