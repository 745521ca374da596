/*
 * Holds a profile token and a server path read from JSON; both keys are read without has() checks,
 * and the setters are private, so the values are only set during construction.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSServerRedirection extends WSValue {

    private String fProfileToken;
    private String fServerPath;

    WSServerRedirection(JSONObject pJSONObject) throws JSONException {
        setProfileToken(pJSONObject.getString("profileToken"));
        setServerPath(pJSONObject.getString("serverPath"));
    }

    public final String getProfileToken() {
        return fProfileToken;
    }

    private void setProfileToken(String pProfileToken) {
        fProfileToken = pProfileToken;
    }

    public final String getServerPath() {
        return fServerPath;
    }

    private void setServerPath(String pServerPath) {
        fServerPath = pServerPath;
    }

} /* WSServerRedirection */
