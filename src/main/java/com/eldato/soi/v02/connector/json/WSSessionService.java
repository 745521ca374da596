/*
 * Exposes the session service's remote operations through one shared instance. Each method builds
 * a request with getNewJSONCall, sets the remote method name and named parameters, performs it and
 * wraps the returned JSON object in a result type. Calls that open a session target an explicit
 * host URL and hand the result a new system context for that URL and the default call path. Calls
 * that act on an existing session route through its handle's context and server node, and also
 * send the handle value. loginAndCreateSession chains a login, a path trim and createSession.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.util.List;

public class WSSessionService extends WSService {

    private final static WSSessionService fInstance;

    static {
        // Built during class initialization, so every caller of getInstance shares this object and
        // the logger-level property is read once for it.
        fInstance = new WSSessionService("SessionService");
    }

    private WSSessionService(String pServiceName) {
        super(pServiceName);
    }

    public static WSSessionService getInstance() {
        return fInstance;
    }

    public final WSChallengeResult changePasswordWithChallenge(
            WSSessionHandle pSessionHandle, String pOldPassword,
            String pNewPassword, List<WSChallenge> pChallenges, String pApiKey)
            throws JSONException, IOException {

        // Taking the handle rather than a URL means host, call path and node id all come from the
        // session's context.
        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
        wJSONCall.setMethod("changePasswordWithChallenge");

        // The handle value is also sent explicitly, because the routing above only selects URL,
        // path and node.
        wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
        wJSONCall.setParam("oldPassword", pOldPassword);
        wJSONCall.setParam("newPassword", pNewPassword);

        // A null challenge list omits the parameter entirely, while an empty list is still
        // serialized and sent.
        if (pChallenges != null)
            wJSONCall.setParam("challenges",
                JSONSerializer.toJSONListOfChallenges(pChallenges));

        // An API key that is null, empty or only whitespace, such as "  ", is left out; any other
        // key is sent untrimmed.
        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        // The challenge result is built from the response alone, without a session handle or
        // context.
        return new WSChallengeResult(wResultObject);
    }

    public final WSCreateSessionResult changePasswordAndCreateSession(
            String pHostURL, String pClientType, String pProfileToken,
            String pExistingPassword, String pNewPassword, String pApiKey)
            throws JSONException, IOException {

        // No session exists yet, so the request goes straight to the given host URL with the
        // default call path.
        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("changePasswordAndCreateSession");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("profileToken", pProfileToken);

        // A null existing password leaves the parameter out, unlike newPassword, which is always
        // set.
        if (pExistingPassword != null)
            wJSONCall.setParam("existingPassword", pExistingPassword);

        wJSONCall.setParam("newPassword", pNewPassword);

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        // The context is created only after perform returns, from the same host URL and the static
        // call path, so the new session's later calls go back to that host. A host URL not
        // starting with "http" makes this constructor throw even though the remote call has
        // already run.
        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionResult(wSystemContext, wResultObject);
    }

    public WSCreateSessionWithChallengeResult changePasswordAndCreateSessionWithChallenge(
            String pHostURL, String pClientType, String pProfileToken,
            String pExistingPassword, String pNewPassword,
            List<WSChallenge> pChallenges, String pApiKey)
            throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("changePasswordAndCreateSessionWithChallenge");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("profileToken", pProfileToken);

        if (pExistingPassword != null)
            wJSONCall.setParam("existingPassword", pExistingPassword);

        wJSONCall.setParam("newPassword", pNewPassword);

        if (pChallenges != null)
            wJSONCall.setParam("challenges",
                JSONSerializer.toJSONListOfChallenges(pChallenges));

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        // The context constructor declares MalformedURLException, a subclass of IOException, so
        // this method's IOException clause covers it.
        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionWithChallengeResult(wSystemContext,
            wResultObject);
    }

    public final WSCreateSessionResult changePasswordAndCreateSessionDirectly(
            String pHostURL, String pClientType, String pTenantId,
            String pUserId, String pExistingPassword, String pNewPassword,
            String pApiKey) throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("changePasswordAndCreateSessionDirectly");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("tenantId", pTenantId);
        wJSONCall.setParam("userId", pUserId);
        // Here existingPassword is passed as given even when null, unlike the profile-token
        // variants, which skip it.
        wJSONCall.setParam("existingPassword", pExistingPassword);
        wJSONCall.setParam("newPassword", pNewPassword);

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionResult(wSystemContext, wResultObject);
    }

    public WSCreateSessionWithChallengeResult changePasswordAndCreateSessionDirectlyWithChallenge(
            String pHostURL, String pClientType, String pTenantId,
            String pUserId, String pExistingPassword, String pNewPassword,
            List<WSChallenge> pChallenges, String pApiKey) throws JSONException,
            IOException {

        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("changePasswordAndCreateSessionDirectlyWithChallenge");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("tenantId", pTenantId);
        wJSONCall.setParam("userId", pUserId);
        wJSONCall.setParam("existingPassword", pExistingPassword);
        wJSONCall.setParam("newPassword", pNewPassword);

        // Same challenge rule as the other variants: only a null list is omitted.
        if (pChallenges != null)
            wJSONCall.setParam("challenges",
                JSONSerializer.toJSONListOfChallenges(pChallenges));

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionWithChallengeResult(wSystemContext,
            wResultObject);
    }

    public final WSCreateSessionResult createSession(String pHostURL,
            String pClientType, String pProfileToken, String pPassword,
            String pApiKey) throws JSONException, IOException {

        // Delegates with a null node id, so no explicit node id is set on the request.
        return createSession(pHostURL, pClientType, pProfileToken, pPassword,
            null, pApiKey);
    }

    public final WSCreateSessionResult createSession(String pHostURL,
            String pClientType, String pProfileToken, String pPassword,
            String pExplicitNodeId, String pApiKey) throws JSONException,
            IOException {

        JSONCall wJSONCall = getNewJSONCall(pHostURL);

        // The explicit node id is set on the request before the method and parameters;
        // loginAndCreateSession passes its own through to here.
        if (pExplicitNodeId != null)
            wJSONCall.setServerNodeId(pExplicitNodeId);

        wJSONCall.setMethod("createSession");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("profileToken", pProfileToken);

        // A null password is omitted. loginAndCreateSession passes null here, so only its profile
        // token is sent.
        if (pPassword != null)
            wJSONCall.setParam("password", pPassword);

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionResult(wSystemContext, wResultObject);
    }

    public WSCreateSessionWithChallengeResult createSessionWithChallenge(
            String pHostURL, String pClientType, String pProfileToken,
            String pPassword, List<WSChallenge> pChallenges, String pApiKey)
            throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("createSessionWithChallenge");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("profileToken", pProfileToken);

        if (pPassword != null)
            wJSONCall.setParam("password", pPassword);

        if (pChallenges != null)
            wJSONCall.setParam("challenges",
                JSONSerializer.toJSONListOfChallenges(pChallenges));

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionWithChallengeResult(wSystemContext,
            wResultObject);
    }

    public final WSCreateSessionResult createSessionDirectly(String pHostURL,
            String pClientType, String pTenantId, String pUserId,
            String pPassword, String pApiKey) throws JSONException, IOException {

        // The Directly variants identify the user by tenant and user id instead of a profile
        // token, and always set the password.
        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("createSessionDirectly");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("tenantId", pTenantId);
        wJSONCall.setParam("userId", pUserId);
        wJSONCall.setParam("password", pPassword);

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionResult(wSystemContext, wResultObject);
    }

    public WSCreateSessionWithChallengeResult createSessionDirectlyWithChallenge(
            String pHostURL, String pClientType, String pTenantId,
            String pUserId, String pPassword, List<WSChallenge> pChallenges,
            String pApiKey) throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("createSessionDirectlyWithChallenge");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("tenantId", pTenantId);
        wJSONCall.setParam("userId", pUserId);
        wJSONCall.setParam("password", pPassword);

        if (pChallenges != null)
            wJSONCall.setParam("challenges",
                JSONSerializer.toJSONListOfChallenges(pChallenges));

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionWithChallengeResult(wSystemContext,
            wResultObject);
    }

    public final WSCreateSessionResult createSessionWithChallengeDirectly(
            String pHostURL, String pClientType, String pTenantId,
            String pUserId, String pPassword, String pChallengeAnswer,
            String pApiKey) throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        // Takes a single challenge answer string rather than a challenge list, and returns the
        // plain session result type.
        wJSONCall.setMethod("createSessionWithChallengeDirectly");

        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("tenantId", pTenantId);
        wJSONCall.setParam("userId", pUserId);
        wJSONCall.setParam("password", pPassword);
        wJSONCall.setParam("challengeAnswer", pChallengeAnswer);

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        WSSystemContext wSystemContext =
                new WSSystemContext(pHostURL, getCallPath());

        return new WSCreateSessionResult(wSystemContext, wResultObject);
    }

    public final WSVoidResult deleteSession(WSSessionHandle pSessionHandle)
            throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);
        wJSONCall.setMethod("deleteSession");

        wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());

        JSONObject wResultObject = wJSONCall.perform();

        // The void result keeps the handle that was deleted alongside the response.
        return new WSVoidResult(pSessionHandle, wResultObject);
    }

    public final WSChallengeResult forgotPassword(String pHostURL,
            String pClientType, String pTenantId, String pUserId,
            List<WSChallenge> pChallenges, String pApiKey)
            throws JSONException, IOException {

        // Needs no session: it targets the host URL directly with tenant, user and client type.
        JSONCall wJSONCall = getNewJSONCall(pHostURL);
        wJSONCall.setMethod("forgotPassword");

        wJSONCall.setParam("tenantId", pTenantId);
        wJSONCall.setParam("userId", pUserId);
        wJSONCall.setParam("clientType", pClientType);

        if (pChallenges != null)
            wJSONCall.setParam("challenges",
                JSONSerializer.toJSONListOfChallenges(pChallenges));

        if (pApiKey != null && !pApiKey.trim().isEmpty())
            wJSONCall.setParam("apiKey", pApiKey);

        JSONObject wResultObject = wJSONCall.perform();

        return new WSChallengeResult(wResultObject);
    }

    public final WSGetSessionCountResult getSessionCount(
            WSSessionHandle pSessionHandle, String pClientType,
            String pUserId, String pTenantId) throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);

        wJSONCall.setMethod("getSessionCount");
        // As in every session-bound call here, the handle value is sent as sessionHandle in
        // addition to routing through the handle.
        wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
        wJSONCall.setParam("clientType", pClientType);
        wJSONCall.setParam("userId", pUserId);
        wJSONCall.setParam("tenantId", pTenantId);

        JSONObject wResultObject = wJSONCall.perform();

        return new WSGetSessionCountResult(pSessionHandle, wResultObject);
    }

    public final WSGetSessionListPropertyResult getSessionListProperty(
            WSSessionHandle pSessionHandle, String pPropertyName)
            throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);

        wJSONCall.setMethod("getSessionListProperty");
        wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
        wJSONCall.setParam("propertyName", pPropertyName);

        JSONObject wResultObject = wJSONCall.perform();

        return new WSGetSessionListPropertyResult(pSessionHandle, wResultObject);
    }

    public final WSVoidResult setSessionListProperty(
            WSSessionHandle pSessionHandle, String pPropertyName,
            List<String> pListProperty) throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);

        wJSONCall.setMethod("setSessionListProperty");
        wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
        wJSONCall.setParam("propertyName", pPropertyName);
        // The list is handed to the request as the raw Java list, not passed through
        // JSONSerializer as the challenge lists are.
        wJSONCall.setParam("listProperty", pListProperty);

        JSONObject wResultObject = wJSONCall.perform();

        return new WSVoidResult(pSessionHandle, wResultObject);
    }

    public final WSGetSessionPropertyResult getSessionProperty(
            WSSessionHandle pSessionHandle, String pPropertyName)
            throws JSONException, IOException {

        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);

        wJSONCall.setMethod("getSessionProperty");
        wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
        wJSONCall.setParam("propertyName", pPropertyName);

        JSONObject wResultObject = wJSONCall.perform();

        return new WSGetSessionPropertyResult(pSessionHandle, wResultObject);
    }

    public WSVoidResult setSessionProperty(WSSessionHandle pSessionHandle,
            String pPropertyName, String pProperty) throws JSONException,
            IOException {

        JSONCall wJSONCall = getNewJSONCall(pSessionHandle);

        wJSONCall.setMethod("setSessionProperty");
        wJSONCall.setParam("sessionHandle", pSessionHandle.getValue());
        wJSONCall.setParam("propertyName", pPropertyName);
        wJSONCall.setParam("property", pProperty);

        JSONObject wResultObject = wJSONCall.perform();

        return new WSVoidResult(pSessionHandle, wResultObject);
    }

    public final WSSessionHandle loginAndCreateSession(String pLoginURL,
            String pClientType, String pTenantId, String pUserId,
            String pPassword, String pClientVersion, String pApiKey)
            throws JSONException, IOException {

        // Delegates with no explicit node id.
        return loginAndCreateSession(pLoginURL, pClientType, pTenantId, pUserId,
            pPassword, pClientVersion, null, pApiKey);
    }

    public final WSSessionHandle loginAndCreateSession(String pLoginURL,
            String pClientType, String pTenantId, String pUserId,
            String pPassword, String pClientVersion, String pExplicitNodeId,
            String pApiKey) throws JSONException, IOException {

        // Login runs first against the login URL, and its redirection supplies the server path and
        // profile token used for the session.
        WSLoginResult wLoginResult = WSLoginService.getInstance().login(
            pLoginURL, pClientType, pTenantId, pUserId, pPassword,
            pClientVersion);

        // A failed login or session creation becomes a SecurityException carrying the result's
        // exception message, so callers get either a handle or an exception, never a failed result
        // object.
        if (wLoginResult.isException())
            throw new SecurityException(wLoginResult.getException().getMessage());

        WSServerRedirection wLoginRedirection =
                wLoginResult.getServerRedirection();

        String[] wHack = new String[] { "/www", "/flex", "/html" };
        // The redirection's server path is trimmed to its base before the session call; a null
        // path passes through unchanged.
        String wServerPath =
                fixHack(wLoginRedirection.getServerPath(), wHack);

        // Passing null as the password makes createSession omit it, so only the profile token is
        // sent.
        WSCreateSessionResult wCreateSessionResult = createSession(
            wServerPath,
            pClientType,
            wLoginRedirection.getProfileToken(),
            null,
            pExplicitNodeId,
            pApiKey);

        if (wCreateSessionResult.isException())
            throw new SecurityException(wCreateSessionResult.getException()
                    .getMessage());

        return wCreateSessionResult.getSessionHandle();
    }

    // Cuts the server path at the first known client suffix
    private String fixHack(String pServerPath, String[] wIssues) {

        if (pServerPath != null) {

            int wStart = pServerPath.indexOf("://");
            wStart = wStart < 0 ? 0 : wStart + 3;

            for (String wHack : wIssues) {
                int wI = pServerPath.indexOf(wHack, wStart);
                if (wI > -1) {
                    pServerPath = pServerPath.substring(0, wI);
                    break;
                }
            }
        }

        return pServerPath;
    }

}
