package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WSWorkbenchListResult extends WSResult
{
	private List<WSWorkbench> fList;
	
	/**
	 * An exception answer is kept as the result's exception. Otherwise the list key is mandatory;
	 * its absence throws IllegalArgumentException rather than yielding an empty result.
	 */
	WSWorkbenchListResult(JSONObject pJSONObject) throws JSONException, IOException
	{
		if (assumeException(pJSONObject)) return;
		// List
		{
			if (!pJSONObject.has("list")) throw new IllegalArgumentException("WSWorkbenchResult must have list");
			JSONObject wListObject = pJSONObject.getJSONObject("list");
			// Rejects any list whose declared element type is not WSWorkbench, even if its values
			// would parse.
			if (!wListObject.getString("WS_LTYPE").equals("WSWorkbench")) throw new IllegalArgumentException("List type must be WSWorkbench");
			JSONArray wJSONArray = wListObject.getJSONArray("values");
			List<WSWorkbench> wWorkbenches = new ArrayList<WSWorkbench>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++) wWorkbenches.add(new WSWorkbench(wJSONArray.getJSONObject(wI)));
			setList(wWorkbenches);
		}
	}

	public final List<WSWorkbench> getList()
	{
		return fList;
	}

	public final void setList(List<WSWorkbench> pList)
	{
		fList = pList;
	}
}
