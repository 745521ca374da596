/*
 * Turns a challenge result JSON object into two optional lists, challenges and user messages. When
 * assumeException from WSResult returns true, the constructor stops at once and both lists stay
 * null. Each list arrives as a wrapper object. Its WS_LTYPE entry must name the element type, and
 * its values array holds the entries, each parsed by the element class's own JSON constructor.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The DGOI server challenge result. */
public class WSChallengeResult extends WSResult implements Serializable {

	
	private static final long serialVersionUID = 1L;
	
	private List<WSChallenge> fChallenges;
	
	private List<WSUserMessage> fUserMessages;
	
	public WSChallengeResult() {
		// no-op
	}
	
	public WSChallengeResult(JSONObject pJSONObject) throws JSONException {
		if (assumeException(pJSONObject)) return;
		
		if (pJSONObject.has("challenges")) {
			JSONObject wListObject = pJSONObject.getJSONObject("challenges");
			String wListType = wListObject.getString(WSConstants.WS_LTYPE);
			// A wrong list type ends construction with IllegalArgumentException before any entries
			// are parsed.
			if (!wListType.equals("WSChallenge")) throw new IllegalArgumentException("Expected list type of WSChallenge: " + wListType);
			JSONArray wJSONArray = wListObject.getJSONArray("values");
			List<WSChallenge> wList = new ArrayList<WSChallenge>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++) {
				Object wO = wJSONArray.opt(wI);
				// Null entries are kept as null elements, so list positions match the array:
				// values [{...}, null] yield a two-element list whose second item is null, and any
				// other non-object entry fails the cast with ClassCastException.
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
     * Stores the reference passed in; no copy is made.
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
