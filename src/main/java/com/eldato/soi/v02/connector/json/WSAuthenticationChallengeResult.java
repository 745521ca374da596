/*
 * Challenge result that adds an authentication result string to what WSChallengeResult reads from
 * the JSON object.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSAuthenticationChallengeResult
extends WSChallengeResult {
	
	private static final long serialVersionUID = 1L;
	private String fAuthenticationResult;

	public WSAuthenticationChallengeResult(){
	}

	public WSAuthenticationChallengeResult(JSONObject pJSONObject) throws JSONException{
		super(pJSONObject);
		// Optional key; without it the result stays null, as it does after the no-argument
		// constructor.
		if(pJSONObject.has("authenticationResult")){
			setAuthenticationResult(pJSONObject.getString("authenticationResult"));
		}
	}

	public String getAuthenticationResult() {
		return fAuthenticationResult;
	}

	public void setAuthenticationResult(String pAuthenticationResult) {
		this.fAuthenticationResult = pAuthenticationResult;
	}
}
