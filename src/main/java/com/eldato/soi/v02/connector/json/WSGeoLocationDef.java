/*
 * A pane definition type for geo locations, built entirely by the AbstractPaneDef constructor from
 * JSON.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

public class WSGeoLocationDef extends AbstractPaneDef
{
	WSGeoLocationDef(JSONObject pJSONObject) throws JSONException {
		super(pJSONObject);
	}
}
