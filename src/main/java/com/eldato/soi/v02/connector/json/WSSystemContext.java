/*
 * Pairs a host URL with a call path, and session results store one so that later requests on a
 * session reach the same endpoint.
 */
package com.eldato.soi.v02.connector.json;

import java.net.MalformedURLException;

public class WSSystemContext {

    private String fHostURL;

    private String fCallPath;

    public WSSystemContext(String pHostURL, String pCallPath)
            throws MalformedURLException {

        if (pHostURL == null)
            throw new IllegalArgumentException("pHostURL cannot be null.");

        if (pCallPath == null)
            throw new IllegalArgumentException("pCallPath cannot be null.");

        if (!pHostURL.startsWith("http"))
            throw new IllegalArgumentException("Invalid HTTP protocol: " + pHostURL);

        setHostURL(pHostURL);
        setCallPath(pCallPath);
    }

    public final String getHostURL() {
        return fHostURL;
    }

    private void setHostURL(String pHostURL) {
        fHostURL = pHostURL;
    }

    public final String getCallPath() {
        return fCallPath;
    }

    private void setCallPath(String pCallPath) {
        fCallPath = pCallPath;
    }

}
