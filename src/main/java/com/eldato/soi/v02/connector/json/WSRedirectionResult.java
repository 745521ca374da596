/*
 * Wraps a reply that must be either an exception or a redirection, after reading the base values.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSRedirectionResult extends WSResult {

    WSRedirectionResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
        setBaseValues(pJSONObject);
        if (!assumeException(pJSONObject) && !assumeRedirection(pSessionHandle, pJSONObject)) {
            // A reply with neither is rejected with a RuntimeException, so any constructed
            // instance has isException or isRedirection true.
            throw new RuntimeException("Expected Exception or Redireciton");
        }
    }

} /* WSRedirectionResult */
