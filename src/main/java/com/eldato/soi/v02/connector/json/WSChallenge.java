/*
 * Holds one server challenge as five strings: an id, a type, and an optional description, data and
 * response. An instance is built empty, from five strings, or from a JSON object. In the JSON case
 * challengeId and challengeType are read outright, while the other three are read only when their
 * keys are present and stay null otherwise. Every field has a public getter and setter, and
 * toString joins all five with colons, writing an empty string for each null.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.Serializable;

/**
 * Java DGOI server challenge.
 */
public class WSChallenge implements Serializable {

	/**
	 * Fixed version id for Java serialization; every field is a String, so the object's whole
	 * state is plain strings.
	 */
	private static final long serialVersionUID = 1L;
	private String fChallengeId;
	private String fChallengeType;
	private String fChallengeDescription;
	private String fChallengeData;
	private String fChallengeResponse;
	
	public WSChallenge() {
		// no-op
	}
	
	/**
	 * The id and type are read first without a has check; the three has checks mean a missing
	 * optional key just leaves its field null.
	 */
	public WSChallenge(JSONObject pJSONObject) throws JSONException {
		this.fChallengeId = pJSONObject.getString("challengeId");
		this.fChallengeType = pJSONObject.getString("challengeType");
		if (pJSONObject.has("challengeDescription")) this.fChallengeDescription = pJSONObject.getString("challengeDescription");
		if (pJSONObject.has("challengeData")) this.fChallengeData = pJSONObject.getString("challengeData");
		if (pJSONObject.has("challengeResponse")) this.fChallengeResponse = pJSONObject.getString("challengeResponse");
	}

	/**
	 * Takes values in the order id, type, description, data, response; nulls are stored as given.
	 */
	public WSChallenge(String pChallengeId, String pChallengeType, String pChallengeDescription, String pChallengeData, String pChallengeResponse) {
		this.fChallengeId = pChallengeId;
		this.fChallengeDescription = pChallengeDescription;
		this.fChallengeData = pChallengeData;
		this.fChallengeResponse = pChallengeResponse;
		this.fChallengeType = pChallengeType;
	} 
	
	/** The challenge data. */
	public final String getChallengeData() {
		return this.fChallengeData;
	}
	
	public final void setChallengeData(String pChallengeData) {
		this.fChallengeData = pChallengeData;
	}
	
	/** The challenge description. */
	public final String getChallengeDescription() {
		return this.fChallengeDescription;
	}
	
	public final void setChallengeDescription(String pChallengeDescription) {
		this.fChallengeDescription = pChallengeDescription;
	}
	
	/** The challenge id. */
	public final String getChallengeId() {
		return this.fChallengeId;
	}
	
	public final void setChallengeId(String pChallengeId) {
		this.fChallengeId = pChallengeId;
	}
	
	/** The challenge response. */
	public final String getChallengeResponse() {
		return this.fChallengeResponse;
	}
	
	public final void setChallengeResponse(String pChallengeResponse) {
		this.fChallengeResponse = pChallengeResponse;
	}
	
	public final String getChallengeType() {
		return this.fChallengeType;
	}

	public final void setChallengeType(String pChallengeType) {
		this.fChallengeType = pChallengeType;
	}

	/** The string representation. */
	@Override
	public String toString() {
		// For example id c1, type PIN and the rest null give "c1:PIN:::", so there are always four
		// colons and each field keeps its position.
		return ""
			+ ((this.getChallengeId() == null) ? "" : this.getChallengeId().toString())
			+ ":"
			+ ((this.getChallengeType() == null) ? "" : this.getChallengeType().toString())
			+ ":"
			+ ((this.getChallengeDescription() == null) ? "" : this.getChallengeDescription().toString())
			+ ":"
			+ ((this.getChallengeData() == null) ? "" : this.getChallengeData().toString())
			+ ":"
			+ ((this.getChallengeResponse() == null) ? "" : this.getChallengeResponse().toString());
	}
}
