/*
 * Builds border widths from a property list: a "Top" entry signals that all four sides are
 * present, and they are read as doubles; otherwise Globals.defaultBorderWidths is returned.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class BorderWidths implements PropertyFactory
{
	public static Edges make(Vector<Assoc<String, Object>> pProperties)
	{
		Edges wAnswer;
		
		if(AssocList.containsKey("Top", pProperties))
		{
			double	top		= ImportTools.getDouble("Top", pProperties);
			double	left	= ImportTools.getDouble("Left", pProperties);
			double	bottom	= ImportTools.getDouble("Bottom", pProperties);
			double	right	= ImportTools.getDouble("Right", pProperties);
			
			// Edges takes its arguments in top, left, bottom, right order.
			wAnswer = new Edges(top, left, bottom, right);
		}
		else
		{
			
			wAnswer = Globals.defaultBorderWidths;
		}
		
		return(wAnswer);
	}
}
