/*
 * Parses a readProperty reply into data, data length, a hasMore flag and dialog properties, after
 * the base values and any exception or redirection handled by WSResult.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.Map;

public class WSReadPropertyResult extends WSResult {

    private String fData;
    private int fDataLength;
    private DialogProperties fDialogProperties = new DialogProperties();
    private Boolean fHasMore;

    WSReadPropertyResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
        setBaseValues(pJSONObject);
        // Dialog properties are taken before the exception and redirection checks, so they are
        // filled even when the reply carries an exception or redirection.
        if(pJSONObject.has("dialogProperties")) {
            setDialogProperties(JSONSerializer.toNativeMapOfString(pJSONObject.getJSONObject("dialogProperties")));
        }
        if (!assumeException(pJSONObject) && !assumeRedirection(pSessionHandle, pJSONObject)) {
            // hasMore is read without a has() check, while data and dataLength are optional; when
            // they are absent, data stays null and dataLength stays 0.
            setHasMore(pJSONObject.getBoolean("hasMore"));
            if (pJSONObject.has("data"))
                setData(pJSONObject.getString("data"));
            if (pJSONObject.has("dataLength"))
                setDataLength(pJSONObject.optInt("dataLength"));
        }
    }

    public final DialogProperties getDialogProperties() {
        return fDialogProperties;
    }

    /**
     * Clears and refills the existing DialogProperties instance rather than replacing the field,
     * so an object already returned by getDialogProperties sees the new entries.
     */
    public final void setDialogProperties(Map<String, String> pDialogProperties) {
        fDialogProperties.clear();
        fDialogProperties.putAll(pDialogProperties);
    }

    public final Boolean getHasMore() {
        return fHasMore;
    }

    public final void setHasMore(Boolean pHasMore) {
        fHasMore = pHasMore;
    }

    public final int getDataLength() {
        return fDataLength;
    }

    public final void setDataLength(int pDataLength) {
        fDataLength = pDataLength;
    }

    public final String getData() {
        return fData;
    }

    public final void setData(String pData) {
        fData = pData;
    }

} /* WSReadPropertyResult */
