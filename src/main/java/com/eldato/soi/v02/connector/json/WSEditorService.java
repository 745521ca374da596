/*
 * Client-side calls to the remote editor service. Each public method gets a JSONCall from
 * getNewJSONCall using the given session or dialog handle, sets the remote method name and named
 * parameters, runs perform() and wraps the returned JSONObject in a result type. No state is kept
 * between calls except the single instance created with the service name "EditorService".
 * createOpenAndRead and createEditorModel work from a session handle. Most other methods address a
 * dialog handle and take the result's session handle from it. JSONException and IOException from
 * building or performing a call reach the caller unchanged.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Only perform rejects arguments before sending. Everywhere else, values go to setParam as given,
 * apart from the null substitutions in createOpenAndRead, open3 and performAction.
 */
public class WSEditorService extends WSDialogService
{
	/**
	 * Opens and reads an object in one round trip from a session handle, with no dialog handle
	 * needed. propertyPaths is always serialized. openProperties is added only when non-null, so a
	 * null map leaves the parameter out entirely.
	 */
	public final WSReadResult createOpenAndRead(WSSessionHandle pSH, String pDomainClassName, String pObjectId, List<String> pPropertyPaths, Map<String,String>pOpenProperties) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pSH);
        wJSONCall.setMethod("createOpenAndRead");
        wJSONCall.setParam("sessionHandle", pSH.toJSONParam());
        wJSONCall.setParam("domainClassName", pDomainClassName);
        wJSONCall.setParam("objectId", pObjectId);
        wJSONCall.setParam("propertyPaths", JSONSerializer.toJSONListOfString(pPropertyPaths));
        if (pOpenProperties != null) wJSONCall.setParam("openProperties", JSONSerializer.toJSONMapOfStringString(pOpenProperties));
        JSONObject wResultObject = wJSONCall.perform();
        return new WSReadResult(pSH, wResultObject);
    }
    /**
     * Unlike the other results, WSChangePaneModeResult is built from the response alone, without a
     * session handle.
     */
    public final WSChangePaneModeResult changePaneMode(WSDialogHandle pDialogHandle, String pPaneMode) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("changePaneMode");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("paneMode", pPaneMode);
        JSONObject wResultObject = wJSONCall.perform();

        return new WSChangePaneModeResult(wResultObject);
    }
    
    /**
     * The session handle serves twice: it routes the call and it is stored in the result.
     */
    public final WSCreateEditorModelResult createEditorModel(WSSessionHandle pSessionHandle, String pDomainClassName, String pDialogUsage) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
        wJSONCall.setMethod("createEditorModel");
        wJSONCall.setParam("sessionHandle", pSessionHandle.toJSONParam());
        wJSONCall.setParam("domainClassName", pDomainClassName);
        wJSONCall.setParam("dialogUsage", pDialogUsage);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSCreateEditorModelResult(pSessionHandle, wResultObject);
    }


    /**
     * The property name is sent with the editor record under the name pendingWrites. toJSONParam()
     * is called on pEditorRecord without a null check, so a null record throws
     * NullPointerException before perform() runs, unlike in performAction.
     */
    public WSGetAvailableValuesResult getAvailableValues(WSDialogHandle pDialogHandle, String pPropertyName, WSEditorRecord pEditorRecord) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("getAvailableValues");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("propertyName", pPropertyName);
        wJSONCall.setParam("pendingWrites", pEditorRecord.toJSONParam());

        JSONObject wResultObject = wJSONCall.perform();
        return new WSGetAvailableValuesResult(pDialogHandle.getSessionHandle(), wResultObject);
    }
    
    /**
     * The result's session handle comes from the separate pSessionHandle argument, not from the
     * dialog handle. The side-effects record is sent under the name pendingWrites.
     */
    public WSHandlePropertyChangeResult handlePropertyChange(WSSessionHandle pSessionHandle, WSDialogHandle pDialogHandle, String pPropertyName, WSProperty pPropertyValue, WSEditorRecord pSideEffects) throws JSONException, IOException
    {
        // Only the "value" entry of the serialized WSProperty is sent.
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("handlePropertyChange");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("propertyName", pPropertyName);
        // The cast requires toJSONParam() on a WSProperty to return a JSONObject; otherwise a
        // ClassCastException is thrown before the call is performed.
        wJSONCall.setParam("propertyValue", ((JSONObject) pPropertyValue.toJSONParam()).get("value"));
        wJSONCall.setParam("pendingWrites", pSideEffects.toJSONParam());

        JSONObject wResultObject = wJSONCall.perform();
        return new WSHandlePropertyChangeResult(pSessionHandle, wResultObject);
    }
    
    /**
     * Sends only the dialog handle. open2, open3 and open4 add editor mode and object id, property
     * paths, or a composition plan.
     */
    public final WSOpenEditorModelResult open(WSDialogHandle pDialogHandle) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("open");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());

        JSONObject wResultObject = wJSONCall.perform();

        return new WSOpenEditorModelResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * Forwards to open2, so the remote method sent is "open2".
     */
    @Deprecated
    public final WSOpenEditorModelResult openWithParams(WSDialogHandle pDialogHandle, String pEditorMode, String pObjectId) throws JSONException, IOException
    {
        return open2(pDialogHandle, pEditorMode, pObjectId);
    }
    
    public final WSOpenEditorModelResult open2(WSDialogHandle pDialogHandle, String pEditorMode, String pObjectId) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("open2");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("editorMode", pEditorMode);
        wJSONCall.setParam("objectId", pObjectId);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSOpenEditorModelResult(pDialogHandle.getSessionHandle(), wResultObject);
    }
    
    /**
     * Forwards to open3 unchanged, so the remote method sent is "open3".
     */
    @Deprecated
    public final WSOpenEditorModelResult openWithParamsAPI(WSDialogHandle pDialogHandle, String pEditorMode, String pObjectId, List<String> pPropertyPaths, Map<String,String>pOpenProperties) throws JSONException, IOException
    {
        return open3(pDialogHandle, pEditorMode, pObjectId, pPropertyPaths, pOpenProperties);
    }

    /**
     * Sends the same parameters as createOpenAndRead plus editorMode, but against an existing
     * dialog. As there, openProperties is left out when null.
     */
    public final WSOpenEditorModelResult open3(WSDialogHandle pDialogHandle, String pEditorMode, String pObjectId, List<String> pPropertyPaths, Map<String,String>pOpenProperties) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("open3");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("editorMode", pEditorMode);
        wJSONCall.setParam("objectId", pObjectId);
        wJSONCall.setParam("propertyPaths", JSONSerializer.toJSONListOfString(pPropertyPaths));
        if (pOpenProperties != null) wJSONCall.setParam("openProperties", JSONSerializer.toJSONMapOfStringString(pOpenProperties));
        JSONObject wResultObject = wJSONCall.perform();
        return new WSOpenEditorModelResult(pDialogHandle.getSessionHandle(), wResultObject);
    }
    
    public final WSOpenEditorModelResult open4(WSDialogHandle pDialogHandle, String pCompositionPlan) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("open4");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("compositionPlan", pCompositionPlan);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSOpenEditorModelResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * Calls a named method on the dialog with positional parameters. The name and the list are
     * checked before a JSONCall is created, so a null in either builds no request. An empty list
     * passes, since only null is rejected. The wildcard signature lets any element type through to
     * toJSONListOfProperty.
     */
    public final WSPerformResult perform(WSDialogHandle pDialogHandle, String pMethodName, List<? extends Object> pParams) throws JSONException, IOException
    {
        if (pMethodName == null) throw new NullPointerException("pMethodName cannot be null.");
        if (pParams == null) throw new NullPointerException("pParams cannot be null.");
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("perform");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("methodName", pMethodName);
        wJSONCall.setParam("params", JSONSerializer.toJSONListOfProperty(pParams));
        JSONObject wResultObject = wJSONCall.perform();
        return new WSPerformResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * A null pPendingWrites is replaced by a new WSEditorRecord("UNKNOWN"), so every call carries
     * a pendingWrites parameter.
     */
    public WSPerformActionResult performAction(WSDialogHandle pDialogHandle, String pActionId, WSEditorRecord pPendingWrites) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("performAction");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("actionId", pActionId);
        wJSONCall.setParam("pendingWrites", pPendingWrites == null ? new WSEditorRecord("UNKNOWN").toJSONParam() : pPendingWrites.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSPerformActionResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    public final WSReadResult read(WSDialogHandle pDialogHandle) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("read");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSReadResult(pDialogHandle.getSessionHandle(), wResultObject);
    }
    
    /**
     * readSeq and readLength are sent as ints with no range check in this method.
     */
    public final WSReadPropertyResult readProperty(WSDialogHandle pDialogHandle, String pPropertyName, int pReadSeq, int pReadLength) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("readProperty");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("propertyName", pPropertyName);
        wJSONCall.setParam("readSeq", pReadSeq);
        wJSONCall.setParam("readLength", pReadLength);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSReadPropertyResult(pDialogHandle.getSessionHandle(), wResultObject);
    }
    
    /**
     * Reopens with editorMode and objectId and writes pEditorRecord in a single call. The record
     * is required because toJSONParam() is called on it directly.
     */
    public final WSWriteResult reopenAndWrite(WSDialogHandle pDialogHandle, String pEditorMode, String pObjectId, WSEditorRecord pEditorRecord) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("reopenAndWrite");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("editorMode", pEditorMode);
        wJSONCall.setParam("objectId", pObjectId);
        wJSONCall.setParam("editorRecord", pEditorRecord.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSWriteResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    public final WSWriteResult write(WSDialogHandle pDialogHandle, WSEditorRecord pEditorRecord) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("write");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("editorRecord", pEditorRecord.toJSONParam());
        JSONObject wResultObject = wJSONCall.perform();
        return new WSWriteResult(pDialogHandle.getSessionHandle(), wResultObject);
    }
    
    /**
     * Same as write plus a settings map. Unlike open3's openProperties, pSettings is serialized
     * without a null check.
     */
    public final WSWriteResult write2(WSDialogHandle pDialogHandle, WSEditorRecord pEditorRecord, Map<String,String> pSettings) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("write2");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("editorRecord", pEditorRecord.toJSONParam());
        wJSONCall.setParam("settings", JSONSerializer.toJSONMapOfStringString(pSettings));
        JSONObject wResultObject = wJSONCall.perform();
        return new WSWriteResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * pAppend is a boxed Boolean and goes to setParam as is, including null.
     */
    public final WSWritePropertyResult writeProperty(WSDialogHandle pDialogHandle, String pPropertyName, String pData, Boolean pAppend) throws JSONException, IOException
    {
        JSONCall wJSONCall = getNewJSONCall(pDialogHandle);
        wJSONCall.setMethod("writeProperty");
        wJSONCall.setParam("dialogHandle", pDialogHandle.toJSONParam());
        wJSONCall.setParam("propertyName", pPropertyName);
        wJSONCall.setParam("data", pData);
        wJSONCall.setParam("append", pAppend);
        JSONObject wResultObject = wJSONCall.perform();
        return new WSWritePropertyResult(pDialogHandle.getSessionHandle(), wResultObject);
    }

    /**
     * Returns the one instance created during class initialization.
     */
    public final static WSEditorService getInstance() {return fInstance;}
    /**
     * Built once with the service name "EditorService", which is handed to WSDialogService. The
     * private constructor below allows no other instance.
     */
    final private static WSEditorService fInstance = new WSEditorService("EditorService");
    private WSEditorService(String pServiceName){super(pServiceName);}
}
