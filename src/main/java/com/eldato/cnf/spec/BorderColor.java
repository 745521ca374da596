/*
 * Builds a border color from a property list, parsing the RGB entries when a "Red" key is present
 * and falling back to Globals.defaultBorderColor otherwise.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class BorderColor implements PropertyFactory
{
	public static Color make(Vector<Assoc<String, Object>> pProperties)
	{
		Color wAnswer;
		
		if(AssocList.containsKey("Red", pProperties))
		{
			wAnswer = ImportTools.getColorFromRGB(pProperties);
		}
		else
		{
			wAnswer = Globals.defaultBorderColor;
		}
		
		return(wAnswer);
	}
}
