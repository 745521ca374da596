/*
 * Cell value definition for an attribute field, adding entry method, hint, tool tip, presentation
 * length, property name, auto-fill flag and field action menus to the base cell value fields.
 * Values come either from a JSON object or from the nested Builder, which assembles such an object
 * and passes it to the same constructor, so both paths share one parsing route. Most setters are
 * private, so after construction only the field actions can be replaced.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.List;

public class WSAttributeCellValueDef extends AbstractCellValueDef {

	private boolean fAutoFillCapable;
	private String fEntryMethod;
	private List<WSMenuDef> fFieldActions;
	private String fHint;
	private int fPresentationLength;
	private String fPropertyName;
	private String fToolTip;

	/**
	 * The superclass reads its own keys first; every key here is optional, leaving null, false or
	 * 0 when absent.
	 */
	public WSAttributeCellValueDef(JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);
		if(pJSONObject.has("autoFillCapable")){
			setAutoFillCapable(pJSONObject.getBoolean("autoFillCapable"));
		}
		if(pJSONObject.has("entryMethod")){
			setEntryMethod(pJSONObject.getString("entryMethod"));
		}
		if(pJSONObject.has("hint")){
			setHint(pJSONObject.getString("hint"));
		}
		if(pJSONObject.has("presentationLength")){
			setPresentationLength(pJSONObject.getInt("presentationLength"));
		}
		if(pJSONObject.has("propertyName")){
			setPropertyName(pJSONObject.getString("propertyName"));
		}
		if(pJSONObject.has("toolTip")){
			setToolTip(pJSONObject.getString("toolTip"));
		}
		if(pJSONObject.has("fieldActions")){
			JSONObject wListObject = pJSONObject.getJSONObject("fieldActions");
			setFieldActions(WSMenuDef.Util.toNativeList(wListObject));
		}
	}

	public final boolean getAutoFillCapable() {
		return fAutoFillCapable;
	}

	private void setAutoFillCapable(boolean pAutoFillCapable) {
		this.fAutoFillCapable = pAutoFillCapable;
	}

	public final boolean isDropDownEntry(){
		// True only for the exact entry method "ENTRY_METHOD_DROP_DOWN"; a null entry method gives
		// false.
		return (this.getEntryMethod()!=null && this.getEntryMethod().equals("ENTRY_METHOD_DROP_DOWN"));
	}

	public final String getEntryMethod() {
		return fEntryMethod;
	}

	private void setEntryMethod(String pEntryMethod) {
		this.fEntryMethod = pEntryMethod;
	}

	public List<WSMenuDef> getFieldActions() {
		return fFieldActions;
	}

	public void setFieldActions(List<WSMenuDef> fieldActions) {
		this.fFieldActions = fieldActions;
	}

	public final String getHint() {
		return fHint;
	}

	private void setHint(String pHint) {
		this.fHint = pHint;
	}

	public final int getPresentationLength() {
		return fPresentationLength;
	}

	private void setPresentationLength(int pPresentationLength) {
		this.fPresentationLength = pPresentationLength;
	}

	public String getPropertyName() {
		return fPropertyName;
	}

	private void setPropertyName(String pPropertyName) {
		this.fPropertyName = pPropertyName;
	}

	public final String getToolTip() {
		return fToolTip;
	}

	private void setToolTip(String pToolTip) {
		this.fToolTip = pToolTip;
	}

	public final static class Builder {
		
		/**
		 * Boxed so that null means the key is left out of the JSON rather than written as false.
		 */
		public Boolean autoFillCapable;
		public String entryMethod;
		public String hint;
		public String toolTip;
		public String name;
		public int presLength;
		
		public Builder(String pName, int pPresLength) {
			this.name = pName;
			this.presLength = pPresLength;
		}

		/**
		 * Name and presentation length are always written, the other fields only when non-null,
		 * and field actions never. On JSONException the stack trace is printed and null is
		 * returned, so callers must check the result.
		 */
		public WSAttributeCellValueDef build(){
			WSAttributeCellValueDef wAnswer = null;
			try {
				JSONObject wJ = new JSONObject();
				if(this.autoFillCapable!=null) wJ.put("autoFillCapable", this.autoFillCapable);
				if(this.entryMethod!=null) wJ.put("entryMethod", this.entryMethod);
				if(this.hint!=null) wJ.put("hint", this.hint);
				wJ.put("presentationLength", this.presLength);
				wJ.put("propertyName", this.name);
				if(this.toolTip!=null) wJ.put("toolTip", this.toolTip);
				wAnswer = new WSAttributeCellValueDef(wJ);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return wAnswer;
		}
	}
}
