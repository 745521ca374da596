/*
 * Pairs an already-parsed Width and Height into one property value, with value equality over both.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.AssocList;
import com.eldato.cnf.util.Vector;

public class CaptureBounds extends Property
{
	public final Width width;
	public final Height height;
	
	public CaptureBounds(Width pWidth, Height pHeight)
	{
		width	= pWidth;
		height	= pHeight;
	}
	
	public static CaptureBounds make(Vector<Assoc<String, Object>> pProperties)
	{
		// Stays null when the list has no width entry, so callers get null rather than an empty
		// bounds.
		CaptureBounds wAnswer = null;
		
		if(AssocList.containsKey(Globals.WIDTH, pProperties))
		{
			// The entries are cast directly, so they must already hold Width and Height objects;
			// the height is looked up only once a width is present.
			Width wWidth = (Width) AssocList.get(Globals.WIDTH, pProperties).value();
			Height wHeight = (Height) AssocList.get(Globals.HEIGHT, pProperties).value();
			wAnswer = new CaptureBounds(wWidth, wHeight);
		}
		
		return(wAnswer);
	}

	@Override
	public String defaultFormatted()
	{
		return("CaptureBounds(width=" + width + ",height=" + height + ")");
	}
	
	//	==================================================================
	//	overridden java.lang.Object methods
	//	==================================================================
	
	@Override
	public boolean equals(Object pOther)
	{
		boolean		wAnswer	= false;
		
		if(pOther instanceof CaptureBounds)
		{
			CaptureBounds	cb	= (CaptureBounds) pOther;
			
			if((width.equals(cb.width) && height.equals(cb.height)))
			{
				wAnswer = true;
			}
			else
			{
				wAnswer = false;
			}
		}
		
		return(wAnswer);
	}
	
	@Override
	public int hashCode()
	{
		// Sums the two hashes so bounds that compare equal hash alike.
		return(width.hashCode() + height.hashCode());
	}
}
