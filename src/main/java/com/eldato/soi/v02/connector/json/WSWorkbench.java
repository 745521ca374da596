/*
 * Builds a workbench from JSON: its id, its name and a typed list of launch actions. Lists arrive
 * as an envelope object whose "WS_LTYPE" names the element type and whose "values" array holds the
 * elements. Both the action list here and Util.toNativeList check that tag before they convert
 * each element in array order, and they throw IllegalArgumentException on a mismatch.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WSWorkbench
{
	private List<WSWorkbenchLaunchAction> fActions;
	private String fId;
	private String fName;
	
	WSWorkbench(JSONObject pJSONObject) throws JSONException, IOException
	{
		// Actions
		{
			// The actions envelope is required; an absent key throws IllegalArgumentException
			// instead of leaving fActions null.
			if (!pJSONObject.has("actions")) throw new IllegalArgumentException("WSWorkbench must have actions");
			JSONObject wListObject = pJSONObject.getJSONObject("actions");
			if (!wListObject.getString("WS_LTYPE").equals("WSWorkbenchLaunchAction")) throw new IllegalArgumentException("List type must be WSWorkbenchLaunchAction");
			JSONArray wJSONArray = wListObject.getJSONArray("values");
			// The list is sized to the array length. For example, three entries in "values" give a
			// list of three actions in array order, and an empty array gives an empty list.
			List<WSWorkbenchLaunchAction> wActions = new ArrayList<WSWorkbenchLaunchAction>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++) wActions.add(new WSWorkbenchLaunchAction(wJSONArray.getJSONObject(wI)));
			setActions(wActions);
		}
		
		// Id
		setId(pJSONObject.getString("id"));
		
		// Name
		setName(pJSONObject.getString("name"));
	}

	public List<WSWorkbenchLaunchAction> getActions()
	{
		return fActions;
	}

	public void setActions(List<WSWorkbenchLaunchAction> pActions)
	{
		fActions = pActions;
	}

	public String getId()
	{
		return fId;
	}

	public void setId(String pId)
	{
		fId = pId;
	}

	public String getName()
	{
		return fName;
	}

	public void setName(String pName)
	{
		fName = pName;
	}
	
	/**
	 * Converts a workbench list envelope such as {"WS_LTYPE":"WSWorkbench","values":[a,b]} into
	 * two WSWorkbench objects. If any element fails to parse, the whole conversion stops with that
	 * element's exception.
	 */
	static final class Util
	{
		static final List<WSWorkbench> toNativeList(JSONObject pJSONObject) throws JSONException, IOException
		{
			if (!pJSONObject.getString("WS_LTYPE").equals("WSWorkbench")) throw new IllegalArgumentException("List type must be WSWorkbench");
			JSONArray wJSONArray = pJSONObject.getJSONArray("values");
			List<WSWorkbench> wWorkbenches = new ArrayList<WSWorkbench>(wJSONArray.length());
			for (int wI = 0; wI < wJSONArray.length(); wI++) wWorkbenches.add(new WSWorkbench(wJSONArray.getJSONObject(wI)));
			return wWorkbenches;
		}
	}
}
