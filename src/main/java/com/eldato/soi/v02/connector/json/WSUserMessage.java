/*
 * Wraps one user message parsed from JSON. The message, type and explanation are each null when
 * their key is absent, and the type string drives the three classification checks.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.List;

public class WSUserMessage extends WSValue
{
	private String fExplanation;
	private String fMessage;
	private String fMessageType;
	private List<String> fPropertyNames;
	
	WSUserMessage(JSONObject pJSONObject) throws JSONException
	{
		// A null default keeps absent keys as null, so a message without "messageType" leaves
		// getMessageType null, which isError treats as an error.
		setMessage(pJSONObject.optString("message", null));
		setMessageType(pJSONObject.optString("messageType", null));
		setExplanation(pJSONObject.optString("explanation", null));
		// The list is read with optJSONObject, so the "propertyNames" key may be absent; whatever
		// JSONSerializer.toNativeListOfString returns is stored as given.
		setPropertyNames(JSONSerializer.toNativeListOfString(pJSONObject.optJSONObject("propertyNames")));
	}

	public final String getExplanation()
	{
		return fExplanation;
	}

	private void setExplanation(String pExplanation)
	{
		fExplanation = pExplanation;
	}

	public final String getMessage()
	{
		return fMessage;
	}

	private void setMessage(String pMessage)
	{
		fMessage = pMessage;
	}

	public final String getMessageType()
	{
		return fMessageType;
	}

	public final void setMessageType(String pMessageType)
	{
		fMessageType = pMessageType;
	}

	public final List<String> getPropertyNames()
	{
		return fPropertyNames;
	}

	private void setPropertyNames(List<String> pPropertyNames)
	{
		fPropertyNames = pPropertyNames;
	}

	/**
	 * A missing type counts as an error, so a message with no "messageType" returns true here and
	 * false from isInformational and isWarning. An unrecognised type such as "DEBUG" returns false
	 * from all three.
	 */
	public boolean isError()
	{
		return ((getMessageType() == null) || (getMessageType().equals("ERROR")));
	}
	
	public boolean isInformational()
	{
		return ((getMessageType() != null) && (getMessageType().equals("INFO")));
	}

	public boolean isWarning()
	{
		return ((getMessageType() != null) && (getMessageType().equals("WARNING")));
	}
}
