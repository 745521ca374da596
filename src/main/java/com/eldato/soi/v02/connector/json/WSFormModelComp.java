/*
 * Parses one form component from JSON. Label, pane id and title are optional and stay null when
 * missing. The redirection is read unconditionally and is built with the session handle passed in,
 * which is that handle's only use here. The pane id arrives as a string and is wrapped in a
 * WSPaneId.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSFormModelComp
{
    private String fLabel;
    private WSPaneId fPaneId;
    private WSRedirection fRedirection;
    private String fTitle;

    WSFormModelComp(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException
    {
        if (pJSONObject.has("label")) setLabel(pJSONObject.getString("label"));
        if (pJSONObject.has("paneId")) setPaneId(new WSPaneId(pJSONObject.getString("paneId")));
        // Read without a has() check, so every component's JSON must carry a redirection object.
        setRedirection(new WSRedirection(pSessionHandle, pJSONObject.getJSONObject("redirection")));
        if (pJSONObject.has("title")) setTitle(pJSONObject.getString("title"));
    }

    public final String getLabel()
    {
        return fLabel;
    }

    public final void setLabel(String pLabel)
    {
        this.fLabel = pLabel;
    }

    public final WSPaneId getPaneId()
    {
        return fPaneId;
    }

    public final void setPaneId(WSPaneId pPaneId)
    {
        this.fPaneId = pPaneId;
    }

    public final WSRedirection getRedirection()
    {
        return fRedirection;
    }

    public final void setRedirection(WSRedirection pRedirection)
    {
        this.fRedirection = pRedirection;
    }

    public final String getTitle()
    {
        return fTitle;
    }

    public final void setTitle(String pTitle)
    {
        this.fTitle = pTitle;
    }
}
