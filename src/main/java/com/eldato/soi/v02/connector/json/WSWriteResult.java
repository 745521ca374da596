/*
 * Result of a write that may send back the edited record and its definition; the superclass
 * constructor handles the shared part of the answer first.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSWriteResult extends WSDialogPropertiesResult
{
	private WSEditorRecord fEditorRecord;
	private WSEditorRecordDef fEditorRecordDef;
	
	WSWriteResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException
	{
		super(pJSONObject);
		// Both payloads are parsed only when no exception or redirection was found, and each one
		// only when its own key is present. Either getter can therefore return null even on
		// success: an answer with only "editorRecord" leaves getEditorRecordDef null.
		if ((!assumeException(pJSONObject)) && (!assumeRedirection(pSessionHandle, pJSONObject)))
		{
			if (pJSONObject.has("editorRecord"))
			{
				setEditorRecord(new WSEditorRecord(pJSONObject.getJSONObject("editorRecord")));
			}
			if (pJSONObject.has("editorRecordDef"))
			{
				setEditorRecordDef(new WSEditorRecordDef(pJSONObject.getJSONObject("editorRecordDef")));
			}
		}
	}

	public final WSEditorRecord getEditorRecord()
	{
		return fEditorRecord;
	}
	
	private void setEditorRecord(WSEditorRecord pEditorRecord)
	{
		fEditorRecord = pEditorRecord;
	}

	public final WSEditorRecordDef getEditorRecordDef()
	{
		return fEditorRecordDef;
	}
	
	private void setEditorRecordDef(WSEditorRecordDef pEditorRecordDef)
	{
		fEditorRecordDef = pEditorRecordDef;
	}
}
