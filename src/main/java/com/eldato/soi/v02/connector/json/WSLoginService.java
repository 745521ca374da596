/*
 * Singleton client for the service named "LoginService", offering two remote calls: resolving a
 * tenant's server assignment and logging in. Each call gets a JSONCall for the given URL, sets the
 * method name and its parameters, performs it, and wraps the returned JSON object in a typed
 * result.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;

public class WSLoginService extends WSService
{
	/*
	 * Constructors
	 */
	private static final WSLoginService fInstance;

	/**
	 * The single instance is created once during class initialization, which the JVM serializes,
	 * so getInstance needs no locking.
	 */
	static
	{
		fInstance = new WSLoginService("LoginService");
	}

	private WSLoginService(String pServiceName)
	{
		super(pServiceName);
	}

	/*
	 * Public Properties
	 */
	public static final WSLoginService getInstance()
	{
		return fInstance;
	}

	/*
	 * Public Methods
	 */
	public final WSTenantAssignmentResult getServerAssignment(String pTargetURL, String pTenantId)
			throws JSONException, IOException
	{
		JSONCall wJSONCall;
		JSONObject wResultObject;
		
		wJSONCall = getNewJSONCall(pTargetURL);
		wJSONCall.setMethod("resolveTenantAssignment");
		wJSONCall.setParam("tenantId", pTenantId);
		wResultObject = wJSONCall.perform();
		return new WSTenantAssignmentResult(wResultObject);
	}

	public final WSLoginResult login(String pLoginURL, String pClientType, String pTenantId, String pUserId, String pPassword, String pClientVersion) throws JSONException, IOException
	{
		JSONCall wJSONCall;
		JSONObject wResultObject;
		
		wJSONCall = getNewJSONCall(pLoginURL);
		wJSONCall.setMethod("login");
		wJSONCall.setParam("clientType", pClientType);
		wJSONCall.setParam("tenantId", pTenantId);
		wJSONCall.setParam("userId", pUserId);
		wJSONCall.setParam("password", pPassword);
		wJSONCall.setParam("clientVersion", pClientVersion);
		
		// IOException and JSONException from perform or from building the result pass to the
		// caller unchanged.
		wResultObject = wJSONCall.perform();
		return new WSLoginResult(wResultObject);
	}
}
