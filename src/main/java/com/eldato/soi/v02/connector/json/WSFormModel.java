/*
 * Builds a form layout model from JSON: a form component, an optional header, optional child
 * components, and placement and size-to-window settings. The session handle is passed to every
 * WSFormModelComp created here, which uses it for its redirection.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WSFormModel
{
    private List<WSFormModelComp> fChildren;
    private WSFormModelComp fForm;
    private WSFormModelComp fHeader;
    private String fPlacement;
    private boolean fSizeToWindow;

    WSFormModel(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException
    {
        // children is optional. When it is absent the field stays null rather than becoming an
        // empty list, so callers of getChildren must handle null.
        if (pJSONObject.has("children"))
        {
            JSONObject wListObject = pJSONObject.getJSONObject("children");
            // The list is a tagged wrapper. Any tag other than WSFormModelComp is rejected with
            // IllegalArgumentException before any element is parsed.
            if (!wListObject.getString("WS_LTYPE").equals("WSFormModelComp")) throw new IllegalArgumentException("List type must be WSFormModelComp");
            JSONArray wJSONArray = wListObject.getJSONArray("values");
            List<WSFormModelComp> wValues = new ArrayList<WSFormModelComp>(wJSONArray.length());
            for (int wI = 0; wJSONArray.length()>wI; wI++) wValues.add(new WSFormModelComp(pSessionHandle, wJSONArray.getJSONObject(wI)));
            setChildren(wValues);
        }
        // form, placement and sizeToWindow are read without has() checks, unlike children and
        // header, so the JSON must supply them.
        setForm(new WSFormModelComp(pSessionHandle, pJSONObject.getJSONObject("form")));
        if (pJSONObject.has("header")) setHeader(new WSFormModelComp(pSessionHandle, pJSONObject.getJSONObject("header")));
        setPlacement(pJSONObject.getString("placement"));
        setSizeToWindow(pJSONObject.getBoolean("sizeToWindow"));
    }

    public final List<WSFormModelComp> getChildren()
    {
        return fChildren;
    }

    public final void setChildren(List<WSFormModelComp> pChildren)
    {
        this.fChildren = pChildren;
    }

    public final WSFormModelComp getForm()
    {
        return fForm;
    }

    public final void setForm(WSFormModelComp pForm)
    {
        this.fForm = pForm;
    }

    public final WSFormModelComp getHeader()
    {
        return fHeader;
    }

    public final void setHeader(WSFormModelComp pHeader)
    {
        this.fHeader = pHeader;
    }

    public final String getPlacement()
    {
        return fPlacement;
    }

    public final void setPlacement(String pPlacement)
    {
        this.fPlacement = pPlacement;
    }

    public final boolean getSizeToWindow()
    {
        return fSizeToWindow;
    }

    public final void setSizeToWindow(boolean pSizeToWindow)
    {
        this.fSizeToWindow = pSizeToWindow;
    }
}
