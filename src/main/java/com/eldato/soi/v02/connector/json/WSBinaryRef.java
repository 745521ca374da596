/*
 * Result carrying an inherited value plus a string map of properties, readable from JSON.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WSBinaryRef extends WSResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private Map<String,String> fProperties = new HashMap<String,String>();

	public WSBinaryRef(){
	}

	public WSBinaryRef(JSONObject pJSONObject) throws JSONException{
		if(pJSONObject.has("value")){
			String wEncoded = pJSONObject.getString("value");
			// An empty value string is skipped, so the value stays unset and toString returns an
			// empty string.
			if(wEncoded!=null && !wEncoded.isEmpty()){
				this.setValue(wEncoded);
			}
		}
		if(pJSONObject.has("properties")){
			// Replaces the initial empty map; without this key the properties map is empty.
			this.fProperties = JSONSerializer.toNativeMapOfString(pJSONObject.getJSONObject("properties"));
		}
	}

	public WSBinaryRef(Map<String, String> pProperties) {
		// Stores the caller's map itself, so later changes to it show through getProperties.
		this.fProperties = pProperties;
	}

	public Map<String, String> getProperties() {
		return this.fProperties;
	}

	@Override
	public String toString(){
		String wAnswer = "";
		if(this.getValue()!=null)
			wAnswer = this.getValue().toString();
		return wAnswer;
	}

}
