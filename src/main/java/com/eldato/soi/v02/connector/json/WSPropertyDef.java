/*
 * Describes one property of a record definition, read from a JSON object whose required keys are
 * canCauseSideEffects, maintainable, name, type and writeEnabled, and whose other keys are
 * optional. The nested Util turns a tagged list container (WS_LTYPE plus values) into an
 * unmodifiable list of these, and turns such a list back into a container. Builder assembles a
 * JSON object from its public fields and passes it through the same constructor, so both paths
 * share one set of parsing rules. After construction only the element type can be changed from
 * outside.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSPropertyDef extends WSValue {
	
	public static final String LARGE_BINARY_PREFIX = "largebinary_";
	
	private boolean fCanCauseSideEffects;
	private String fDataDictionaryKey;
	private String fElementType;
	private boolean fMaintainable;
	private String fName;
	
	// These first 4 values can be null - use -1 as a default value
	private int fPresLength = -1;
	private int fPresScale = -1;
	private int fPropertyLength = -1;
	private int fPropertyScale = -1;
	
	private String fStyle;
	private String fType;
	private boolean fWriteEnabled;
	
	/**
	 * Required keys are read with getBoolean or getString, which throw JSONException when a key is
	 * absent. Optional keys are guarded by has(), so their fields keep null or -1. The property
	 * scale is read from the key proprtyScale, exactly as Builder writes it, so a value stored
	 * under propertyScale is ignored.
	 */
	WSPropertyDef(final JSONObject pJSONObject) throws JSONException {
		this.setCanCauseSideEffects(pJSONObject.getBoolean("canCauseSideEffects"));
		// optString with a null fallback leaves the key null when it is absent, which is the case
		// isDataDictType checks for.
		this.setDataDictionaryKey(pJSONObject.optString("dataDictionaryKey", null));
		this.setMaintainable(pJSONObject.getBoolean("maintainable"));
		this.setName(pJSONObject.getString("name"));
		
		if (pJSONObject.has("presLength")) this.setPresLength(pJSONObject.getInt("presLength"));
		if (pJSONObject.has("presScale")) this.setPresScale(pJSONObject.getInt("presScale"));
		if (pJSONObject.has("propertyLength")) this.setPropertyLength(pJSONObject.getInt("propertyLength"));
		if (pJSONObject.has("proprtyScale")) this.setPropertyScale(pJSONObject.getInt("proprtyScale"));
		
		if (pJSONObject.has("style")) this.setStyle(pJSONObject.getString("style"));
		if (pJSONObject.has("elementType")) this.setElementType(pJSONObject.getString("elementType"));
		
		this.setType(pJSONObject.getString("type"));
		this.setWriteEnabled(pJSONObject.getBoolean("writeEnabled"));
	}

	static final class Util {
		
		/**
		 * Produces the container shape that toNativeList expects: the tag WS_LTYPE set to
		 * WSPropertyDef, and a values array holding each element's inherited toJSONParam result in
		 * list order. An empty list gives an empty values array.
		 */
		static final Object toJSONList(final List<WSPropertyDef> pNativeList) throws JSONException {
			final JSONArray wJSONProps = new JSONArray();
			for (final WSPropertyDef wNativeProp : pNativeList) {
				Object wJSONProp =  wNativeProp.toJSONParam();
				wJSONProps.put(wJSONProp);
			}
			JSONObject wListObject = new JSONObject();
			wListObject.put("WS_LTYPE", "WSPropertyDef");
			wListObject.put("values", wJSONProps);
			return wListObject;
		}
		
		static final List<WSPropertyDef> toNativeList(final JSONObject pJSONObject) throws JSONException {
			// The tag must match exactly. A missing tag throws JSONException from getString, and a
			// different tag throws IllegalArgumentException, before any element is parsed.
			if (!pJSONObject.getString("WS_LTYPE").equals("WSPropertyDef")) throw new IllegalArgumentException("List type must be WSPropertyDef");
			final JSONArray wJSONArray = pJSONObject.getJSONArray("values");
			final List<WSPropertyDef> wNativeList = new ArrayList<WSPropertyDef>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); ++wI) {
				wNativeList.add(new WSPropertyDef(wJSONArray.getJSONObject(wI)));
			}
			// Callers get a read-only view, so adding or removing throws
			// UnsupportedOperationException.
			return Collections.unmodifiableList(wNativeList);
		}
	}

	public final boolean getCanCauseSideEffects() {
		return this.fCanCauseSideEffects;
	}

	private void setCanCauseSideEffects(final boolean pCanCauseSideEffects) {
		this.fCanCauseSideEffects = pCanCauseSideEffects;
	}

	public final String getDataDictionaryKey() {
		return this.fDataDictionaryKey;
	}
	
	private void setDataDictionaryKey(final String pKey) {
		this.fDataDictionaryKey = pKey;
	}
	
	public final String getElementType() {
		return this.fElementType;
	}
	
	// TODO: Figure out why this is not read only
	public final void setElementType(final String pElementType) {
		this.fElementType = pElementType;
	}

	public final boolean getMaintainable() {
		return this.fMaintainable;
	}

	private void setMaintainable(final boolean pMaintainable) {
		this.fMaintainable = pMaintainable;
	}

	public final String getName() {
		return this.fName;
	}
	
	private void setName(final String pName) {
		this.fName = pName;
	}

	public final int getPresLength() {
		return this.fPresLength;
	}

	private final void setPresLength(final int pPresLength) {
		this.fPresLength = pPresLength;
	}

	public final int getPresScale() {
		return this.fPresScale;
	}
	
	private final void setPresScale(final int pPresScale) {
		this.fPresScale = pPresScale;
	}

	public final int getPropertyLength() {
		return this.fPropertyLength;
	}

	private final void setPropertyLength(final int pLength) {
		this.fPropertyLength = pLength;
	}
	
	public final int getPropertyScale() {
		return this.fPropertyScale;
	}

	private final void setPropertyScale(final int pScale) {
		this.fPropertyScale = pScale;
	}

	public final String getStyle() {
		return this.fStyle;
	}

	private final void setStyle(final String pStyle) {
		this.fStyle = pStyle;
	}

	public final String getType() {
		return this.fType;
	}
	
	private void setType(final String pType) {
		this.fType = pType;
	}

	public final boolean getWriteEnabled() {
		return this.fWriteEnabled;
	}
	
	private void setWriteEnabled(final boolean pWriteEnabled) {
		this.fWriteEnabled = pWriteEnabled;
	}

	public boolean isBinaryRefType() {
		// An exact, case-sensitive match against one fully qualified class name.
		return this.getType().equals("com.selnero.core.domain.BinaryRef");
	}

	public boolean isDataDictType(String pDataDictType) {
		// Returns false whenever no data dictionary key was given, even if pDataDictType is null
		// as well.
		return this.getDataDictionaryKey()!=null && this.getDataDictionaryKey().equals(pDataDictType);
	}

	public boolean isNumericType() {
		boolean wAnswer = false;
		// The match is case-sensitive: for example "INT" and "int" both count as numeric, but
		// "Int" or "Decimal" do not.
		if (getType().equals("DECIMAL") || getType().equals("INT") || getType().equals("int") || getType().equals("LONG")) {
			wAnswer = true;
		}
		return wAnswer;
	}
	
    /**
     * Values are collected in public fields that callers may set directly before build(). Fields
     * left null are omitted from the JSON.
     */
    public static final class Builder {
    	
    	public String dataDictionaryKey;
		public Boolean maintainable;
		public Boolean canCauseSideEffects;
		public String elementType;
		public String name;
		public Integer presLength;
		public Integer presScale;
		public Integer propLength;
		public Integer propScale;
		public String style;
		public String type;
		public Boolean writeEnabled;
		
		/**
		 * Both maintainable and writeEnabled follow pMaintainable, and canCauseSideEffects starts
		 * as false. A builder made here therefore already holds every key the constructor
		 * requires.
		 */
		public Builder(String pName, String pType, boolean pMaintainable) {
			canCauseSideEffects = false;
			maintainable = false;
			writeEnabled = false;
			name = pName;
			type = pType;
			maintainable = pMaintainable;
			writeEnabled = pMaintainable;
		}
    	
    	/**
    	 * If the caller sets a required field back to null (for example name), the constructor
    	 * throws. The exception is printed and build() returns null, so callers must check the
    	 * result.
    	 */
    	public WSPropertyDef build() {
    		WSPropertyDef wAnswer = null;
    		try {
	    		JSONObject wJ = new JSONObject();
	    		if (this.canCauseSideEffects!=null) wJ.put("canCauseSideEffects", this.canCauseSideEffects);
	    		if (this.dataDictionaryKey!=null) wJ.put("dataDictionaryKey", this.dataDictionaryKey);
	    		if (this.maintainable!=null) wJ.put("maintainable", this.maintainable);
	    		if (this.name!=null) wJ.put("name", this.name);
	    		if (this.presLength!=null) wJ.put("presLength", this.presLength);
	    		if (this.presScale!=null) wJ.put("presScale", this.presScale);
	    		if (this.propLength!=null) wJ.put("propertyLength", this.propLength);
	    		// Written under proprtyScale because that is the key the constructor reads.
	    		if (this.propScale!=null) wJ.put("proprtyScale", this.propScale);
	    		if (this.style!=null) wJ.put("style", this.style);
	    		if (this.elementType!=null) wJ.put("elementType", this.elementType);
	    		if (this.type!=null) wJ.put("type", this.type);
	    		if (this.writeEnabled!=null) wJ.put("writeEnabled", this.writeEnabled);
	    		wAnswer = new WSPropertyDef(wJ);
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    		return wAnswer;
    	}

    }

}
