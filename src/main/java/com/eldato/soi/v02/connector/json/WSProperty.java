/*
 * Represents a named value that moves between native objects and JSON in both directions. A single
 * property is read from an object with a name and an optional value, and written back as an object
 * tagged WS_OTYPE WSProperty. Util turns whole lists into and out of a wrapper object with a
 * WS_LTYPE tag and a values array, so the shape toJSONList writes is the shape toNativeList
 * accepts.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSProperty extends WSValue {	
	
	public WSProperty(String pName, Object pValue) {
		
		this.setName(pName);
		this.setValue(pValue);
		
	}

	WSProperty(JSONObject pJSONObject) throws JSONException {
		
		this.setName(pJSONObject.getString("name"));
		
		if (pJSONObject.has("value"))
			this.setValue(JSONSerializer.toNativeProperty(pJSONObject.get("value")));
		
	}
	
	/* Instance methods */
	public final String getName() {
		return this.fName;
	}
	/**
	 * Both constructors route through here, so a null name fails with NullPointerException while a
	 * null value is allowed.
	 */
	private void setName(String pName) {
		
		if (pName == null)
			throw new NullPointerException("Property name cannot be null");
	
		this.fName = pName;
	
	}

	public final Object getValue() {
		return this.fValue;
	}
	private void setValue(Object pValue) {
		this.fValue = pValue;
	}

	@Override
	Object toJSONParam() throws JSONException {
		
		JSONObject wJSONObject = new JSONObject();
		wJSONObject.put("WS_OTYPE", "WSProperty");
		wJSONObject.put("name", this.getName());
		wJSONObject.put("value", JSONSerializer.toJSONProperty(this.getValue()));
		
		return wJSONObject;
		
	}

	/* Instance attributes */
	private String fName;
	private Object fValue;

	/* UtilityMethods **********************************************************************************************************/
	static final class Util {
	
		static final Object toJSONList(List<WSProperty> pNativeList) throws JSONException {
	
			JSONArray wJSONProps = new JSONArray();
			for (WSProperty wNativeProp : pNativeList) {
				
				Object wJSONProp = wNativeProp.toJSONParam();
				wJSONProps.put(wJSONProp);
				
			}
			
			JSONObject wListObject = new JSONObject();
			wListObject.put("WS_LTYPE", "WSProperty"); 
			wListObject.put("values", wJSONProps);
			
			return wListObject;
	
		}
		
		static final List<WSProperty> toNativeList(JSONObject pJSONObject) throws JSONException {
	
			// The list tag is checked before the array is read, so an object tagged for another
			// type fails with IllegalArgumentException; the per-element WS_OTYPE tag is not
			// checked, and an empty values array gives an empty unmodifiable list.
			if (! pJSONObject.getString("WS_LTYPE").equals("WSProperty"))
				throw new IllegalArgumentException("List type must be WSProperty");
			
			JSONArray wJSONArray = pJSONObject.getJSONArray("values");
	
			List<WSProperty> wNativeProps = new ArrayList<WSProperty>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++)
				wNativeProps.add(new WSProperty(wJSONArray.getJSONObject(wI)));
			
			return Collections.unmodifiableList(wNativeProps);
	
		}
	
	}
	
}
