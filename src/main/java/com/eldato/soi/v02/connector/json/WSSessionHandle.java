/*
 * Holds the server-issued session value together with the system context it was created under and
 * an optional server node id. Service calls read the context and node id to route later requests,
 * and only the bare value is sent as a JSON parameter.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;

public class WSSessionHandle extends WSValue {

    private WSSystemContext fSystemContext;

    private String fValue;

    private String fServerNodeId;

    /**
     * Context and value must be non-null, while the node id may be null.
     */
    WSSessionHandle(WSSystemContext pSystemContext, String pValue,
            String pServerNodeId) {

        if (pSystemContext == null)
            throw new IllegalArgumentException("pSystemContext cannot be null.");

        if (pValue == null)
            throw new IllegalArgumentException("pValue cannot be null.");

        setSystemContext(pSystemContext);
        setValue(pValue);
        setServerNodeId(pServerNodeId);
    }

    public final WSSystemContext getSystemContext() {
        return fSystemContext;
    }

    private void setSystemContext(WSSystemContext pSystemContext) {
        fSystemContext = pSystemContext;
    }

    public final String getValue() {
        return fValue;
    }

    private void setValue(String pValue) {
        fValue = pValue;
    }

    public final String getServerNodeId() {
        return fServerNodeId;
    }

    private void setServerNodeId(String p) {
        fServerNodeId = p;
    }

    @Override
    public String toString() {
        // With a null node id this yields, for example, "abc-null".
        return getValue() + "-" + getServerNodeId();
    }

    @Override
    Object toJSONParam() throws JSONException {
        return getValue();
    }

}
