/*
 * Parses one cell value: a type string plus optional nested definitions for attribute, forced
 * line, label, substitution and tab cells, each built by its own class from the sub-object of that
 * name. Nothing stops more than one nested definition from being present, and the getters return
 * null for those absent. The nested Util class turns a typed list object into an unmodifiable list
 * of these, which is how WSCellDef obtains its values.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WSCellValueDef extends WSValue {

	private static final long serialVersionUID = 1L;
	private WSAttributeCellValueDef fAttributeCellValueDef;
	private WSForcedLineCellValueDef fForcedLineCellValueDef;
	private WSLabelCellValueDef fLabelCellValueDef;
	private WSSubstitutionCellValueDef fSubstitutionCellValueDef;
	private WSTabCellValueDef fTabCellValueDef;
	/**
	 * Kept as the raw string from JSON; nothing here checks it against which nested definition is
	 * set.
	 */
	private String fType;

	
	WSCellValueDef(JSONObject pJSONObject) throws JSONException {
		if(pJSONObject.has("attributeCellValueDef")){
			setAttributeCellValueDef(new WSAttributeCellValueDef(pJSONObject.getJSONObject("attributeCellValueDef")));
		}
		if(pJSONObject.has("forcedLineCellValueDef")){
			setForcedLineCellValueDef(new WSForcedLineCellValueDef(pJSONObject.getJSONObject("forcedLineCellValueDef")));
		}
		if(pJSONObject.has("labelCellValueDef")){
			setLabelCellValueDef(new WSLabelCellValueDef(pJSONObject.getJSONObject("labelCellValueDef")));
		}
		if(pJSONObject.has("substitutionCellValueDef")){
			setSubstitutionCellValueDef(new WSSubstitutionCellValueDef(pJSONObject.getJSONObject("substitutionCellValueDef")));
		}
		if(pJSONObject.has("tabCellValueDef")){
			setTabCellValueDef(new WSTabCellValueDef(pJSONObject.getJSONObject("tabCellValueDef")));
		}
		// Only "type" is read without a has() check, so it is the one key treated as required.
		setType(pJSONObject.getString("type"));
	}

	public final WSAttributeCellValueDef getAttributeCellValueDef() {
		return fAttributeCellValueDef;
	}

	private void setAttributeCellValueDef(WSAttributeCellValueDef pAttributeCellValueDef) {
		this.fAttributeCellValueDef = pAttributeCellValueDef;
	}

	public final WSForcedLineCellValueDef getForcedLineCellValueDef() {
		return fForcedLineCellValueDef;
	}

	private void setForcedLineCellValueDef(WSForcedLineCellValueDef pForcedLineCellValueDef) {
		this.fForcedLineCellValueDef = pForcedLineCellValueDef;
	}

	public final WSLabelCellValueDef getLabelCellValueDef() {
		return fLabelCellValueDef;
	}

	private void setLabelCellValueDef(WSLabelCellValueDef pLabelCellValueDef) {
		this.fLabelCellValueDef = pLabelCellValueDef;
	}

	public final WSSubstitutionCellValueDef getSubstitutionCellValueDef() {
		return fSubstitutionCellValueDef;
	}

	private void setSubstitutionCellValueDef(WSSubstitutionCellValueDef pSubstitutionCellValueDef) {
		this.fSubstitutionCellValueDef = pSubstitutionCellValueDef;
	}

	public final WSTabCellValueDef getTabCellValueDef() {
		return fTabCellValueDef;
	}

	private void setTabCellValueDef(WSTabCellValueDef pTabCellValueDef) {
		this.fTabCellValueDef = pTabCellValueDef;
	}

	public final String getType() {
		return fType;
	}

	private void setType(String pType) {
		this.fType = pType;
	}

	final static class Util {

		/**
		 * Expects an object such as {"WS_LTYPE":"WSCellValueDef","values":[...]}; a different
		 * WS_LTYPE raises IllegalArgumentException before any element is read. Each array element
		 * becomes one WSCellValueDef in array order, and the returned list cannot be modified.
		 */
		final static List<WSCellValueDef> toNativeList(JSONObject pJSONObject) throws JSONException {
			if(!pJSONObject.getString("WS_LTYPE").equals("WSCellValueDef")){
				throw new IllegalArgumentException("List type must be WSCellValueDef");
			}
			JSONArray wJSONArray = pJSONObject.getJSONArray("values");
			// Sized to the array length so the list does not grow while filling.
			List<WSCellValueDef> wCellValueDefs = new ArrayList<WSCellValueDef>(wJSONArray.length());
			for(int wI=0; wI<wJSONArray.length(); wI++){
				wCellValueDefs.add(new WSCellValueDef(wJSONArray.getJSONObject(wI)));
			}
			return Collections.unmodifiableList(wCellValueDefs);
		}
	}
}
