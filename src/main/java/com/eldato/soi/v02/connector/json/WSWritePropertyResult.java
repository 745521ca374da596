/*
 * Result for a property write that may send back updated dialog properties.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.Map;

public class WSWritePropertyResult extends WSResult
{
	/**
	 * Created once and never replaced. setDialogProperties clears and refills this same instance,
	 * so a reference obtained from getDialogProperties sees later updates, and the map stays empty
	 * when the answer has no "dialogProperties".
	 */
	private DialogProperties fDialogProperties = new DialogProperties();
	
	WSWritePropertyResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException
	{
		setBaseValues(pJSONObject);
		if (pJSONObject.has("dialogProperties"))
		{
			setDialogProperties(JSONSerializer.toNativeMapOfString(pJSONObject.getJSONObject("dialogProperties")));
		}
	}

	public final DialogProperties getDialogProperties()
	{
		return fDialogProperties;
	}

	public final void setDialogProperties(Map<String, String> pDialogProperties)
	{
		fDialogProperties.clear();
		fDialogProperties.putAll(pDialogProperties);
	}
}
