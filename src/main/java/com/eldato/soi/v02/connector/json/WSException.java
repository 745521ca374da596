/*
 * Holds an error reported by the service, parsed once from its JSON form. The constructor fills
 * icon, name, stack trace, title and user messages only when their keys are present, and always
 * sets the message. It recurses into a nested "cause" object, so the chain of WSException values
 * is as deep as the JSON nesting. All setters are private, so the fields are fixed after
 * construction and read through final getters.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.List;

public class WSException extends WSValue
{
    /**
     * Next link in the cause chain; null when the JSON had no "cause" key.
     */
    private WSException fCause;
    private String fIconName;
    private String fMessage;
    private String fName;
    private String fStackTrace;
    private String fTitle;
    private List<WSUserMessage> fUserMessages;

    /**
     * Keys that are absent leave their fields null. message is the only field set unconditionally,
     * through optString rather than a has() check. userMessages must be an object holding a
     * "values" array.
     */
    WSException(JSONObject pJSONObject) throws JSONException
    {
        if (pJSONObject.has("iconName")) setIconName(pJSONObject.getString("iconName"));
        setMessage(pJSONObject.optString("message"));
        if (pJSONObject.has("name")) setName(pJSONObject.getString("name"));
        if (pJSONObject.has("stackTrace")) setStackTrace(pJSONObject.getString("stackTrace"));
        if (pJSONObject.has("title")) setTitle(pJSONObject.getString("title"));
        if (pJSONObject.has("userMessages")) setUserMessages(JSONSerializer.toNativeListOfUserMessages(pJSONObject.getJSONObject("userMessages").getJSONArray("values")));
        if (pJSONObject.has("cause")) setCause(new WSException(pJSONObject.getJSONObject("cause")));
    }

    public final WSException getCause()
    {
        return fCause;
    }

    private void setCause(WSException pCause)
    {
        this.fCause = pCause;
    }

    public final String getIconName()
    {
        return fIconName;
    }

    private void setIconName(String pIconName)
    {
        this.fIconName = pIconName;
    }

    public final String getMessage()
    {
        return fMessage;
    }

    private void setMessage(String pMessage)
    {
        this.fMessage = pMessage;
    }

    public final String getName()
    {
        return fName;
    }

    private void setName(String pName)
    {
        this.fName = pName;
    }

    public final String getStackTrace()
    {
        return fStackTrace;
    }

    private void setStackTrace(String pStackTrace)
    {
        this.fStackTrace = pStackTrace;
    }

    public final String getTitle()
    {
        return fTitle;
    }

    private void setTitle(String pTitle)
    {
        this.fTitle = pTitle;
    }

    public final List<WSUserMessage> getUserMessages()
    {
        return fUserMessages;
    }

    private void setUserMessages(List<WSUserMessage> pUserMessages)
    {
        this.fUserMessages = pUserMessages;
    }
}
