/*
 * Holds a redirection returned by the server, parsed from JSON in one of three forms: a no-op
 * flag, a web URL, or a dialog target with its handle, modes and optional model details. WSResult
 * builds one through assumeRedirection whenever a reply contains a "redirection" object. It passes
 * the session handle so that the nested dialog handle, form model and open-model details are bound
 * to the same session. Fields not used by the chosen form keep their defaults: null references,
 * false flags and an empty dialog property map.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WSRedirection {

    private String fDialogModelClassName;
    /**
     * Starts as an empty map, so getDialogProperties returns a map even when the JSON has none;
     * setDialogProperties replaces the reference instead of copying entries.
     */
    private Map<String, String> fDialogProperties = new HashMap<String, String>();
    private String fDialogType;
    private WSDialogHandle fDialogHandle;
    private String fDialogMode;
    private String fDomainClassName;
    private WSFormModel fFormModel;
    /**
     * Stays false unless the JSON carries noopRedirection; the web URL and dialog forms never set
     * it.
     */
    private boolean fNoopRedirection;
    private String fObjectId;
    private WSOpenEditorModelDetails fOpenEditorModelDetails;
    private WSOpenQueryModelDetails fOpenQueryModelDetails;
    private String fPaneMode;
    private boolean fOpen;
    private String fWebURL;
    private String fWorkbenchId;

    /**
     * The forms are tested in order, so a JSON object with both noopRedirection and webURL yields
     * only the no-op flag, and one with webURL never has its dialog fields read.
     */
    WSRedirection(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
        if (pJSONObject.has("noopRedirection"))
            setNoopRedirection(pJSONObject.getBoolean("noopRedirection"));
        else if (pJSONObject.has("webURL"))
            setWebURL(pJSONObject.getString("webURL"));
        else {
            if (pJSONObject.has("dialogModelClassName"))
                setDialogModelClassName(pJSONObject.getString("dialogModelClassName"));
            if (pJSONObject.has("domainClassName"))
                setDomainClassName(pJSONObject.getString("domainClassName"));
            // In the dialog form, dialogType, dialogMode, open and dialogHandle are read without
            // has() checks, while the other keys are optional and leave their fields null when
            // absent.
            setDialogType(pJSONObject.getString("dialogType"));
            setDialogMode(pJSONObject.getString("dialogMode"));
            if (pJSONObject.has("paneMode"))
                setPaneMode(pJSONObject.getString("paneMode"));
            if (pJSONObject.has("objectId"))
                setObjectId(pJSONObject.getString("objectId"));
        	if(pJSONObject.has("dialogProperties")) {
            	setDialogProperties(JSONSerializer.toNativeMapOfString(pJSONObject.getJSONObject("dialogProperties")));
            }
            setOpen(pJSONObject.getBoolean("open"));
            // The new dialog handle is tied to the session handle passed in, the same one given to
            // the form model and model details below.
            setDialogHandle(new WSDialogHandle(pSessionHandle, pJSONObject.getJSONObject("dialogHandle")));
            if (pJSONObject.has("formModel"))
                setFormModel(new WSFormModel(pSessionHandle, pJSONObject.getJSONObject("formModel")));
            if (pJSONObject.has("openEditorModelDetails"))
                setOpenEditorModelDetails(new WSOpenEditorModelDetails(pSessionHandle, pJSONObject
                                                                                              .getJSONObject("openEditorModelDetails")));
            if (pJSONObject.has("openQueryModelDetails"))
                setOpenQueryModelDetails(new WSOpenQueryModelDetails(pSessionHandle, pJSONObject
                                                                                                .getJSONObject("openQueryModelDetails")));
            if (pJSONObject.has("workbenchId"))
                setWorkbenchId(pJSONObject.getString("workbenchId"));
        }
    }

    public final WSDialogHandle getDialogHandle() {
        return fDialogHandle;
    }

    public final void setDialogHandle(WSDialogHandle pDialogHandle) {
        fDialogHandle = pDialogHandle;
    }

    public final String getDialogMode() {
        return fDialogMode;
    }

    public final void setDialogMode(String pDialogMode) {
        fDialogMode = pDialogMode;
    }

    public final String getDialogModelClassName() {
        return fDialogModelClassName;
    }

    public final void setDialogModelClassName(String pDialogModelClassName) {
        fDialogModelClassName = pDialogModelClassName;
    }

    public final Map<String, String> getDialogProperties() {
        return fDialogProperties;
    }

    public final void setDialogProperties(Map<String, String> pDialogProperties) {
        fDialogProperties = pDialogProperties;
    }

    public final String getDomainClassName() {
        return fDomainClassName;
    }

    public final void setDomainClassName(String pDomainClassName) {
        fDomainClassName = pDomainClassName;
    }

    public final String getDialogType() {
        return fDialogType;
    }

    public final void setDialogType(String pDialogType) {
        fDialogType = pDialogType;
    }

    public final WSFormModel getFormModel() {
        return fFormModel;
    }

    public final boolean isNoopRedirection() {
        return fNoopRedirection;
    }

    public final void setNoopRedirection(boolean pNoopRedirection) {
        fNoopRedirection = pNoopRedirection;
    }

    public final void setFormModel(WSFormModel pFormModel) {
        fFormModel = pFormModel;
    }

    public final String getObjectId() {
        return fObjectId;
    }

    public final void setObjectId(String pObjectId) {
        fObjectId = pObjectId;
    }

    public final WSOpenEditorModelDetails getOpenEditorModelDetails() {
        return fOpenEditorModelDetails;
    }

    public final void setOpenEditorModelDetails(WSOpenEditorModelDetails pOpenEditorModelDetails) {
        fOpenEditorModelDetails = pOpenEditorModelDetails;
    }

    /**
     * Returns the editor model details when present, else the query model details; if both were
     * parsed the editor details win, and with neither it returns null.
     */
    public final WSOpenModelDetails getOpenModelDetails() {
        return (fOpenEditorModelDetails != null ? fOpenEditorModelDetails : fOpenQueryModelDetails);
    }

    public final WSOpenQueryModelDetails getOpenQueryModelDetails() {
        return fOpenQueryModelDetails;
    }

    public final void setOpenQueryModelDetails(WSOpenQueryModelDetails pOpenQueryModelDetails) {
        fOpenQueryModelDetails = pOpenQueryModelDetails;
    }

    public final String getPaneMode() {
        return fPaneMode;
    }

    public final void setPaneMode(String pPaneMode) {
        fPaneMode = pPaneMode;
    }

    public final boolean isOpen() {
        return fOpen;
    }

    public final void setOpen(boolean pOpen) {
        fOpen = pOpen;
    }

    public String getWebURL() {
        return fWebURL;
    }

    public void setWebURL(String pWebURL) {
        fWebURL = pWebURL;
    }

    public final String getWorkbenchId() {
        return fWorkbenchId;
    }

    public final void setWorkbenchId(String pWorkbenchId) {
        fWorkbenchId = pWorkbenchId;
    }

} /* WSRedirection */
