/*
 * Reads a create-session reply into a session handle plus user and server details. Base values are
 * set before the exception check, so when assumeException returns true every field of this class
 * stays null. Otherwise currentDivision, sessionHandle and userName are read outright, while the
 * security message, node id, server version and change-password message are optional. The handle
 * string, node id and system context are combined into one WSSessionHandle.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

/**
 * The Class WSCreateSessionResult holds the response from a create session request.
 */
public class WSCreateSessionResult extends WSResult {

    /** The change password message. */
    private String fChangePasswordMessage;
    
    /** The current division. */
    private String fCurrentDivision;
    
    /** The security error message. */
    private String fSecurityErrorMessage;
    
    /** The server version. */
    private String fServerVersion;
    
    /** The session handle. */
    private WSSessionHandle fSessionHandle;
    
    private String fUserName;

    public WSCreateSessionResult(WSSystemContext pSystemContext, JSONObject pJSONObject) throws JSONException {
        this.setBaseValues(pJSONObject);
        if (assumeException(pJSONObject)) return;
        
        setCurrentDivision(pJSONObject.getString("currentDivision"));
        // Passing null as the default leaves the field null when the key is absent.
        setSecurityErrorMessage(pJSONObject.optString("securityErrorMessage", null));

        String wHandleValue = pJSONObject.getString("sessionHandle");
        // The node id uses optString with no default, unlike the security message above.
        String wServerNodeId = pJSONObject.optString("eldatoNodeId");
        this.setSessionHandle( new WSSessionHandle(pSystemContext, wHandleValue, wServerNodeId));

        this.setUserName(pJSONObject.getString("userName"));
        
        // opt returns the raw value, which is then cast to String, so a non-string value here
        // fails with ClassCastException.
        this.setServerVersion( (String) pJSONObject.opt( "serverVersion" )); 
        this.setChangePasswordMessage( (String) pJSONObject.opt( "changePasswordMessage"));
    }
    
    public final String getChangePasswordMessage() {
        return this.fChangePasswordMessage;
    }    
    private void setChangePasswordMessage(String pChangePasswordMessage) {
        this.fChangePasswordMessage = pChangePasswordMessage;
    }
    
    public final String getCurrentDivision() {
    	return this.fCurrentDivision;
    }
    private void setCurrentDivision(String pCurrentDivision) {
        this.fCurrentDivision = pCurrentDivision;
    }
    
    public final String getSecurityErrorMessage() {
        return this.fSecurityErrorMessage;
    }
    private void setSecurityErrorMessage(String pSecurityErrorMessage) {
        this.fSecurityErrorMessage = pSecurityErrorMessage;
    }
        
    public final String getServerVersion() {
        return this.fServerVersion;
    }    
    /**
     * The only public setter in this class; the others are private, so only the server version can
     * be changed after construction.
     */
    public final void setServerVersion(String pServerVersion) {
    	this.fServerVersion = pServerVersion;
    }
    
	public final WSSessionHandle getSessionHandle() {
		return this.fSessionHandle;
	}
	private void setSessionHandle(WSSessionHandle pSessionHandle) {
		this.fSessionHandle = pSessionHandle;
	}
	
	public final String getUserName() {
		return this.fUserName;
	}
	private void setUserName(String pUserName) {
		this.fUserName = pUserName;
	}
}
