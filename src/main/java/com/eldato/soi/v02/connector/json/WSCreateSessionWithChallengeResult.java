/*
 * Extends the create-session reply with the same challenges and user-messages lists that
 * WSChallengeResult parses, in the same wrapper format. The superclass constructor runs first and
 * fills the session fields. Its early return on an assumed exception ends only that constructor,
 * so the list parsing below still runs whenever the keys are present.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Java DGOI server CreateSessionWithChallengeResult.
 */
public class WSCreateSessionWithChallengeResult extends WSCreateSessionResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<WSChallenge> fChallenges;
	
	private List<WSUserMessage> fUserMessages;

	public WSCreateSessionWithChallengeResult(WSSystemContext pSystemContext, JSONObject pJSONObject) throws JSONException {
		super(pSystemContext, pJSONObject);

		if (pJSONObject.has("challenges")) {
			JSONObject wListObject = pJSONObject.getJSONObject("challenges");
			String wListType = wListObject.getString(WSConstants.WS_LTYPE);
			// The WS_LTYPE entry must be exactly "WSChallenge"; any other value stops construction
			// with IllegalArgumentException.
			if (!wListType.equals("WSChallenge")) throw new IllegalArgumentException("Expected list type of WSChallenge: " + wListType);
			JSONArray wJSONArray = wListObject.getJSONArray("values");
			List<WSChallenge> wList = new ArrayList<WSChallenge>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++) {
				Object wO = wJSONArray.opt(wI);
				// Null and JSONObject.NULL entries become null elements, so indices line up with
				// the JSON array.
				if ((wO == null) || (wO == JSONObject.NULL)) wList.add(null);
				else {
					wList.add(new WSChallenge((JSONObject) wO));
				}
			}
			this.setChallenges(wList);
		}

		if (pJSONObject.has("userMessages")) {
			JSONObject wListObject = pJSONObject.getJSONObject("userMessages");
			String wListType = wListObject.getString(WSConstants.WS_LTYPE);
			// The same check for the user messages, which expect "WSUserMessage" as the list type.
			if (!wListType.equals("WSUserMessage")) throw new IllegalArgumentException("Expected list type of WSUserMessage: " + wListType);
			JSONArray wJSONArray = wListObject.getJSONArray("values");
			List<WSUserMessage> wList = new ArrayList<WSUserMessage>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++) {
				Object wO = wJSONArray.opt(wI);
				if ((wO == null) || (wO == JSONObject.NULL)) wList.add(null);
				else {
					wList.add(new WSUserMessage((JSONObject) wO));
				}
			}
			this.setUserMessages(wList);
		}
	}

	/** The challenges. */
	public List<WSChallenge> getChallenges() {
		return this.fChallenges;
	}

	/**
	 * Stores the given list itself without copying, so later changes by the caller show through
	 * the getter.
	 */
	public void setChallenges(List<WSChallenge> pChallenges) {
		this.fChallenges = pChallenges;
	}

	/** The user messages. */
	public final List<WSUserMessage> getUserMessages() {
		return this.fUserMessages;
	}

	public final void setUserMessages(List<WSUserMessage> pUserMessages) {
		this.fUserMessages = pUserMessages;
	}

}
