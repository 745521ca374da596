/*
 * Extends the property-change result with an object reference. The reference is read from the
 * "ObjectRef" key only when the superclass found no exception; otherwise getObjectRef returns
 * null.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSFindResultResult extends WSHandlePropertyChangeResult
{
    private String fObjectRef;

    WSFindResultResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException
    {
        super(pSessionHandle, pJSONObject);
        if (getException() == null) setObjectRef(pJSONObject.getString("ObjectRef"));
    }

    public final String getObjectRef()
    {
        return fObjectRef;
    }

    public final void setObjectRef(String pObjectRef)
    {
        this.fObjectRef = pObjectRef;
    }
}
