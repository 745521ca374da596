/*
 * Base for values passed as call parameters; toJSONParam throws unless a subclass such as
 * WSWorkbenchLaunchAction overrides it.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;

public abstract class WSValue
{
	Object toJSONParam() throws JSONException
	{
		throw new RuntimeException("not implemented");
	}
}
