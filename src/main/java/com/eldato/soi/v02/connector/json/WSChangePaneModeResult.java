package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

/**
 * The Class WSChangePaneModeResult holds the result of a change pane mode request,
 * which carries the editor record definition.
 */
public class WSChangePaneModeResult extends WSDialogPropertiesResult 
{
	/** The editor record def. */
	private WSEditorRecordDef fEditorRecordDef;
	
 	public WSChangePaneModeResult(JSONObject pJSONObject) throws JSONException 
 	{
 		super(pJSONObject);

 		// On an exception payload the editor record def stays null; otherwise editorRecordDef is
 		// required and its absence throws JSONException.
 		if(assumeException(pJSONObject))
 			return;

 		setEditorRecordDef(new WSEditorRecordDef(pJSONObject.getJSONObject("editorRecordDef")));
 	}

 	/**
 	 * Actual pane definition 
 	 */
 	public final WSEditorRecordDef getEditorRecordDef() 
 	{
 		return fEditorRecordDef;
 	}

 	public final void setEditorRecordDef(WSEditorRecordDef pEditorRecordDef) 
 	{
 		this.fEditorRecordDef = pEditorRecordDef;
 	}
}
