/*
 * Parses a form pane definition from JSON on top of AbstractPaneDef. The three style strings and
 * the paneDefRefs list are read without has() checks; the header reference is optional. The list
 * arrives as a tagged wrapper object whose WS_LTYPE is checked before its values array is turned,
 * in order, into WSPaneDefRef objects.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WSFormDef extends AbstractPaneDef
{
    private String fBorderStyle;
    private String fFormLayout;
    private String fFormStyle;
    private WSPaneDefRef fHeaderDefRef;
    private List<WSPaneDefRef> fPaneDefRefs;

    WSFormDef(JSONObject pJSONObject) throws JSONException
    {
        super(pJSONObject);
        setBorderStyle(pJSONObject.getString("borderStyle"));
        setFormLayout(pJSONObject.getString("formLayout"));
        setFormStyle(pJSONObject.getString("formStyle"));
        // headerDefRef stays null when the key is absent.
        if (pJSONObject.has("headerDefRef")) setHeaderDefRef(new WSPaneDefRef(pJSONObject.getJSONObject("headerDefRef")));
        // paneDefRefs must be a wrapper object, not a bare array. A tag other than WSPaneDefRef
        // raises IllegalArgumentException. For example, a wrapper tagged WSPaneDefRef with three
        // values yields a list of three refs in the same order, sized up front to the array
        // length.
        JSONObject wListObject = pJSONObject.getJSONObject("paneDefRefs");
        String wListType = wListObject.getString("WS_LTYPE");
        if (!wListType.equals("WSPaneDefRef"))
        {
            throw new IllegalArgumentException("Expected list type of WSPaneDefRef: " + wListType);
        }
        JSONArray wJSONArray = wListObject.getJSONArray("values");
        List<WSPaneDefRef> wPaneDefRefs = new ArrayList<WSPaneDefRef>(wJSONArray.length());
        for (int wI=0; wI<wJSONArray.length(); wI++)
        {
            wPaneDefRefs.add(new WSPaneDefRef(wJSONArray.getJSONObject(wI)));
        }
        setPaneDefRefs(wPaneDefRefs);
    }

    public String getBorderStyle()
    {
        return fBorderStyle;
    }

    public void setBorderStyle(String pBorderStyle)
    {
        this.fBorderStyle = pBorderStyle;
    }

    public final String getFormLayout()
    {
        return fFormLayout;
    }

    public void setFormLayout(String pFormLayout)
    {
        this.fFormLayout = pFormLayout;
    }

    public final String getFormStyle()
    {
        return fFormStyle;
    }

    public void setFormStyle(String pFormStyle)
    {
        this.fFormStyle = pFormStyle;
    }

    public final WSPaneDefRef getHeaderDefRef()
    {
        return fHeaderDefRef;
    }

    public final void setHeaderDefRef(WSPaneDefRef pHeaderDefRef)
    {
        this.fHeaderDefRef = pHeaderDefRef;
    }

    public final List<WSPaneDefRef> getPaneDefRefs()
    {
        return fPaneDefRefs;
    }

    public final void setPaneDefRefs(List<WSPaneDefRef> pPaneDefRefs)
    {
        this.fPaneDefRefs = pPaneDefRefs;
    }
}
