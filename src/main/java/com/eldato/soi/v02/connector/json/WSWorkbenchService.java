/*
 * Eager singleton client for the remote "WorkbenchService". Each method takes the same steps: get
 * a JSONCall bound to the session, set the remote method name, pass the session handle's value as
 * "sessionHandle", perform the call, and wrap the returned JSON in the matching typed result. The
 * result constructors then decide between payload, exception and redirection, while failures of
 * the call itself propagate as IOException or JSONException.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;

public class WSWorkbenchService extends WSService
{
	/**
	 * Created once at class load; the private constructor allows no other instances, so every
	 * caller shares this one.
	 */
	private static final WSWorkbenchService fInstance = new WSWorkbenchService("WorkbenchService");
	
	private WSWorkbenchService(String pServiceName)
	{
		super(pServiceName);
	}
	
	public static final WSWorkbenchService getInstance()
	{
		return fInstance;
	}

	public WSApplicationWindowDefResult getApplicationWindowDef(WSSessionHandle pSessionHandle) throws JSONException, IOException {
		JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
		wJSONCall.setMethod("getApplicationWindowDef");
		wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
		JSONObject wResultObject = wJSONCall.perform();
		return new WSApplicationWindowDefResult(pSessionHandle, wResultObject);
	}

	public WSWorkbenchResult getLimitedAccessWorkbench(WSSessionHandle pSessionHandle) throws JSONException, IOException {
		JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
		wJSONCall.setMethod("getLimitedAccessWorkbench");
		wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
		JSONObject wResultObject = wJSONCall.perform();
		return new WSWorkbenchResult(pSessionHandle, wResultObject);
	}

	/**
	 * Unlike the other calls, this result is built without the session handle, and its constructor
	 * checks only for an exception, not for a redirection.
	 */
	public WSWorkbenchListResult getWorkbenches(WSSessionHandle pSessionHandle) throws JSONException, IOException {
		JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
		wJSONCall.setMethod("getWorkbenches");
		wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
		JSONObject wResultObject = wJSONCall.perform();
		return new WSWorkbenchListResult(wResultObject);
	}

	/**
	 * Both ids travel as separate parameters; for example, an action's getWorkbenchId() and
	 * getId() fill pWorkbenchId and pActionId. The answer is read as a redirection result.
	 */
	public WSRedirectionResult performLaunchAction(WSSessionHandle pSessionHandle, String pWorkbenchId, String pActionId) throws JSONException, IOException {
		JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
		wJSONCall.setMethod("performLaunchAction");
		wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
		wJSONCall.setParam("workbenchId", pWorkbenchId);
		wJSONCall.setParam("actionId", pActionId);
		JSONObject wResultObject = wJSONCall.perform();
		return new WSRedirectionResult(pSessionHandle, wResultObject);
	}
}
