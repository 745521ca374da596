/*
 * Parses a menu definition tree from JSON: each node has an optional action id, directive, icon,
 * label, mode, name and type, plus a show-on-menu flag, and may hold child menus in a typed list
 * wrapper that is parsed recursively. The nested Util class parses the same kind of wrapper into a
 * plain list for a list of menus received on its own. Key names come from WSObjectNames, which
 * this class implements so it can use the constants without qualification.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONArray;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WSMenuDef extends WSValue implements WSObjectNames
{
	/*
	 * Private Members
	 */
	private String fActionId;
	private String fDirective;
	private String fIconName;
	private String fLabel;
	private List<WSMenuDef> fMenuDefs;
	private String fMode;
	private String fName;
	/**
	 * Defaults to true, so a menu with no "showOnMenu" key is shown.
	 */
	private boolean fShowOnMenu = true;
	private String fType;

	/*
	 * Constructors
	 */
	public WSMenuDef(JSONObject pJSONObject) throws JSONException
	{
		super();
		
		// Every key is optional; a missing key leaves its field null, or true for the show flag.
		if (pJSONObject.has(oWSMenuDef_actionId)) 
		{
			this.setActionId(pJSONObject.getString(oWSMenuDef_actionId));
		}
		if (pJSONObject.has(oWSMenuDef_directive)) 
		{
			this.setDirective(pJSONObject.getString(oWSMenuDef_directive));
		}
		if (pJSONObject.has(oWSMenuDef_iconName)) 
		{
			this.setIconName(pJSONObject.getString(oWSMenuDef_iconName));
		}
		if (pJSONObject.has(oWSMenuDef_label)) 
		{
			this.setLabel(pJSONObject.getString(oWSMenuDef_label));
		}
		if (pJSONObject.has(oWSMenuDef_mode)) 
		{
			this.setMode(pJSONObject.getString(oWSMenuDef_mode));
		}
		if (pJSONObject.has(oWSMenuDef_menuDefs)) 
		{
			final JSONObject	wListObject = pJSONObject.getJSONObject(oWSMenuDef_menuDefs);
			List<WSMenuDef>		wValues;
			JSONArray			wJSONArray;
			
			// The child list is an object whose "WS_LTYPE" must equal "WSMenuDef" and whose
			// "values" array holds the entries; any other tag stops the whole parse with an
			// IllegalArgumentException.
			if (!wListObject.getString("WS_LTYPE").equals(oWSMenuDef)) 
			{
				throw new IllegalArgumentException("List type must be WSMenuDef");
			}
			wJSONArray = wListObject.getJSONArray(oLTYPE_values);
			// Sized to the array length; recursion follows the nesting of the JSON, so a menu
			// holding a submenu that holds a leaf builds three levels of WSMenuDef.
			wValues = new ArrayList<WSMenuDef>(wJSONArray.length());
			
			for (int wI = 0; wI < wJSONArray.length(); wI++) {
				wValues.add(new WSMenuDef(wJSONArray.getJSONObject(wI)));
			}
			this.setMenuDefs(wValues);
		}
		if (pJSONObject.has(oWSMenuDef_showOnMenu)) 
		{
			this.setShowOnMenu(pJSONObject.getBoolean(oWSMenuDef_showOnMenu));
		}
		if (pJSONObject.has(oWSMenuDef_name)) 
		{
			this.setName(pJSONObject.getString(oWSMenuDef_name));
		}
		if (pJSONObject.has(oWSMenuDef_type)) 
		{
			this.setType(pJSONObject.getString(oWSMenuDef_type));
		}

	}

	/*
	 * Public Properties
	 */
	public final String getActionId()
	{
		return fActionId;
	}

	public final boolean getShowOnMenu()
	{
		return fShowOnMenu;
	}

	public final void setShowOnMenu(boolean pShowOnMenu)
	{
		fShowOnMenu = pShowOnMenu;
	}

	public final void setActionId(String pActionId)
	{
		fActionId = pActionId;
	}

	public final String getIconName()
	{
		return fIconName;
	}

	public final String fetDirective()
	{
		return fDirective;
	}

	public final void setDirective(String pDirective)
	{
		fDirective = pDirective;
	}

	public final void setIconName(String pIconName)
	{
		fIconName = pIconName;
	}

	public final String getLabel()
	{
		return fLabel;
	}

	public final void setLabel(String pLabel)
	{
		fLabel = pLabel;
	}

	public final List<WSMenuDef> getMenuDefs()
	{
		return fMenuDefs;
	}

	public final void setMenuDefs(List<WSMenuDef> pMenuDefs)
	{
		fMenuDefs = pMenuDefs;
	}

	public final String getMode()
	{
		return fMode;
	}

	public final void setMode(String pMode)
	{
		fMode = pMode;
	}

	public final String getName()
	{
		return fName;
	}

	public final void setName(String pName)
	{
		fName = pName;
	}

	public String getType()
	{
		return fType;
	}

	public void setType(String pType)
	{
		fType = pType;
	}

	/*
	 * Public Methods
	 */
	public final boolean isDirectivePresave()
	{
		// Null-safe test: a menu with no directive is not presave.
		return fDirective != null && fDirective.equals("PRESAVE");
	}

	public boolean isRead()
	{
		// Mode letters are checked as substrings, so a mode of "RW" makes both isRead and isWrite
		// true.
		return fMode.contains("R");
	}

	public boolean isWrite()
	{
		return fMode.contains("W");
	}

	/*
	 * Nested Classes
	 */
	static final class Util
	{
		final static List<WSMenuDef> toNativeList(JSONObject pJSONObject) throws JSONException
		{
			List<WSMenuDef> 	wMenuDefs;
			JSONArray 			wJSONArray;
			
			// Same wrapper check and loop as the constructor's child list, returning a new list;
			// an empty "values" array gives an empty list.
			if (!pJSONObject.getString("WS_LTYPE").equals(oWSMenuDef))
			{
				throw new IllegalArgumentException("List type must be WSMenuDef");
			}
			wJSONArray = pJSONObject.getJSONArray(oLTYPE_values);
			wMenuDefs = new ArrayList<WSMenuDef>(wJSONArray.length());
			
			for (int wI = 0; wI < wJSONArray.length(); wI++)
			{
				wMenuDefs.add(new WSMenuDef(wJSONArray.getJSONObject(wI)));
			}
			return wMenuDefs;
		}
	}
}
