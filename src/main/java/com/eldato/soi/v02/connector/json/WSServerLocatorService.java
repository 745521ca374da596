/*
 * Asks a gateway which server is assigned to a tenant, through one shared instance obtained from
 * getInstance.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;

public class WSServerLocatorService extends WSService {

    private static final WSServerLocatorService fInstance = 
                      new WSServerLocatorService("ServerLocatorService");

    private WSServerLocatorService(String pServiceName) {
        super(pServiceName);
    }

    public static final WSServerLocatorService getInstance() {
        return fInstance;
    }

    /**
     * Builds the call from the gateway URL rather than a session handle. It returns the
     * "TenantAssignment" string from the reply, or null when performLocateServer returns no
     * object.
     */
    public final String locateServer(String pGatewayURL, String pTenantId) throws JSONException, IOException {
        JSONCall wJSONCall = getNewJSONCall(pGatewayURL);
        JSONObject wResultObject = wJSONCall.performLocateServer(pTenantId);
        String wAnswer = null;
        if (wResultObject != null)
            wAnswer = wResultObject.getString("TenantAssignment");
        return wAnswer;
    }

} /* WSServerLocatorService */
