/*
 * Holds a list of annotation strings, either set directly or read through JSONSerializer from the
 * annotations object of a JSON reply. The setter keeps the reference it is given rather than a
 * copy.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.List;

/**
 * DGOI server DataAnnotation.
 */
public class WSDataAnnotation {
	
	/** The annotations. */
	private List<String> fAnnotations;
	
	public WSDataAnnotation(){
		
	}
	
	public WSDataAnnotation(List<String> pAnnotations){
		this.setAnnotations(pAnnotations);	
	}
	
	WSDataAnnotation(JSONObject pJSONObject) throws JSONException {
		// The annotations key is read without a has check, unlike the optional keys in the other
		// parsers.
		List<String> wAnnotations = JSONSerializer.toNativeListOfString(pJSONObject.getJSONObject("annotations"));
		this.setAnnotations(wAnnotations);
	}

	public List<String> getAnnotations() {
		return this.fAnnotations;
	}

	public void setAnnotations(List<String> pAnnotations) {
		this.fAnnotations = pAnnotations;
	}
	

}
