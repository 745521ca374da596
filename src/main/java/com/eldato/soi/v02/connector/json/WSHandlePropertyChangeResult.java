/*
 * Holds the outcome of a dialog property change. This is the requesting dialog handle, the
 * property name, and optionally the side effects as a WSReadResult, their WSEditorRecordDef, and a
 * string list under "availableValueChanges". The constructor fills these fields only when
 * assumeException reports that the reply is not an exception. The same session handle is passed to
 * both WSDialogHandle and WSReadResult.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.List;

public class WSHandlePropertyChangeResult extends WSDialogPropertiesResult
{
	private List<String> fAvailableValueChanges;
	private WSDialogHandle fRequester;
	private String fPropertyName;
	private WSReadResult fSideEffects;
	private WSEditorRecordDef fSideEffectsDef;
	
	WSHandlePropertyChangeResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException {
		// For an exception reply every field stays null, so getRequester and getPropertyName can
		// return null.
		if (assumeException(pJSONObject) == false) {
			// requester and propertyName are read unconditionally for a non-exception reply.
			setRequester(new WSDialogHandle(pSessionHandle, pJSONObject.getJSONObject("requester")));
			setPropertyName(pJSONObject.getString("propertyName"));
			// The three optional parts are checked separately, so any of them may be null while
			// the others are set.
			if (pJSONObject.has("sideEffects")) {
				setSideEffects(new WSReadResult(pSessionHandle, pJSONObject.getJSONObject("sideEffects")));
			}
			if (pJSONObject.has("sideEffectsDef")) {
				setSideEffectsDef(new WSEditorRecordDef(pJSONObject.getJSONObject("sideEffectsDef")));
			}
			if (pJSONObject.has("availableValueChanges")) {
				// The nested list object is converted by JSONSerializer, the same helper the
				// session list result uses.
				setAvailableValueChanges(JSONSerializer.toNativeListOfString(pJSONObject.getJSONObject("availableValueChanges")));
			}
		}
	}
	
	public List<String> getAvailableValueChanges() { return fAvailableValueChanges; }
	public void setAvailableValueChanges(List<String> pAvailableValueChanges) { fAvailableValueChanges = pAvailableValueChanges; }
	
	public final WSDialogHandle getRequester() { return fRequester; }
	public final void setRequester(WSDialogHandle pRequester) { fRequester = pRequester; }
	
	public final String getPropertyName() { return fPropertyName; }
	public final void setPropertyName(String pPropertyName) { fPropertyName = pPropertyName; }
	
	public WSReadResult getSideEffects() { return fSideEffects; }
	public void setSideEffects(WSReadResult pSideEffects) { fSideEffects = pSideEffects; }
	
	public WSEditorRecordDef getSideEffectsDef() { return fSideEffectsDef; }
	public void setSideEffectsDef(WSEditorRecordDef pSideEffectsDef) { fSideEffectsDef = pSideEffectsDef; }
	
}
