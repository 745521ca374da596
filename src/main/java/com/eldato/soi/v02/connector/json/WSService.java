/*
 * Base for the JSON web-service clients. A subclass passes its service name once, and each request
 * object it builds carries that name plus a host URL and call path. These come either from
 * explicit arguments or from a session's stored system context, which also pins the request to the
 * session's server node.
 */
package com.eldato.soi.v02.connector.json;

public abstract class WSService {

    private String fServiceName;

    WSService(String pServiceName) {

        setServiceName(pServiceName);

        try {
            // Each service constructed re-reads this property. A non-numeric value throws inside
            // the try, so it is only printed and construction still finishes.
            String wLevelString = System
                    .getProperty("com.eldato.soi.v02.connector.json.LoggerLevel");

            if (wLevelString != null) {
                Integer wLevel = Integer.parseInt(wLevelString);

                LoggerLevel.set(wLevel);
            }
        }
        catch (Exception wExc) {
            System.out.println("Error while setting logger level: "
                    + wExc.toString());
        }

    }

    public static final String getCallPath() {
        return "soi-json-v02";
    }

    public final String getServiceName() {
        return fServiceName;
    }

    private void setServiceName(String pServiceName) {
        fServiceName = pServiceName;
    }

    protected final JSONCall getNewJSONCall(String pHostURL) {
        return new JSONCall(pHostURL, getCallPath(), getServiceName());
    }

    protected final JSONCall getNewJSONCall(String pHostURL, String pCallPath) {
        return new JSONCall(pHostURL, pCallPath, getServiceName());
    }

    protected final JSONCall getNewJSONCall(WSDialogHandle pDialogHandle) {
        return getNewJSONCall(pDialogHandle.getSessionHandle());
    }

    /**
     * Host and call path come from the session's context rather than the static path, and the node
     * id is copied from the handle.
     */
    protected final JSONCall getNewJSONCall(WSSessionHandle pSessionHandle) {

        WSSystemContext wSystemContext = pSessionHandle.getSystemContext();
        JSONCall wCall =
                getNewJSONCall(wSystemContext.getHostURL(),
                    wSystemContext.getCallPath());

        wCall.setServerNodeId(pSessionHandle.getServerNodeId());

        return wCall;
    }

}
