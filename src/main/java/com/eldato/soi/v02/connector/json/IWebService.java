package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONObject;

import java.io.IOException;

/**
 * Call a JSON server to process an operation
 *
 * The call parameters are encapsulated in a JSON-RPC object. 
 */

public interface IWebService
{
	/**
	 * JSONCall creates implementations by reflection, so each needs a public no-arg constructor.
	 */
	void setUrl(String pHostUrl);

	boolean abortWebServiceCall();

	String webInvoke(JSONObject pCallParams) throws IOException;
}
