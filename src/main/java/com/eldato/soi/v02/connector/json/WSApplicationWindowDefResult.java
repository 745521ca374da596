/*
 * Result wrapper that reads the shared result fields and, only when the response is neither an
 * exception nor a redirection, the nested applicationWindowDef.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;

	public class WSApplicationWindowDefResult 
	extends WSResult
	implements Serializable{

	private static final long serialVersionUID = 1L;
	private WSApplicationWindowDef fApplicationWindowDef;

	WSApplicationWindowDefResult(WSSessionHandle pSessionHandle, JSONObject pJSONObject) throws JSONException, IOException{
		setBaseValues(pJSONObject);
		// Base values come first so error or redirect details are kept; on either outcome the
		// definition stays null, and the || skips the redirection check once an exception is
		// assumed.
		if(assumeException(pJSONObject)||assumeRedirection(pSessionHandle, pJSONObject))
			return;
		setApplicationWindowDef(new WSApplicationWindowDef(pJSONObject.getJSONObject("applicationWindowDef")));
	}

	public WSApplicationWindowDef getApplicationWindowDef() {
		return fApplicationWindowDef;
	}

	public void setApplicationWindowDef(WSApplicationWindowDef pApplicationWindowDef) {
		fApplicationWindowDef = pApplicationWindowDef;
	}
}
