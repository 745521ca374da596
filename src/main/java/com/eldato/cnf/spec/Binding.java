/*
 * Immutable pairing of a binding path with a BindingType, with value equality so two bindings to
 * the same path and type compare equal.
 */
package com.eldato.cnf.spec;

public class Binding extends Property
{
	public final String path;
	public final BindingType type;
	
	public Binding(String pPath, BindingType pType)
	{
		path	= pPath;
		type	= pType;
	}
	
	@Override
	public String defaultFormatted()
	{
		return("Binding(type=" + type + ",path=" + path + ")");
	}
	
	//	==================================================================
	//	overridden java.lang.Object methods
	//	==================================================================
	
	@Override
	public boolean equals(Object pOther)
	{
		boolean		wAnswer	= false;
		
		if(pOther instanceof Binding)
		{
			Binding b = (Binding) pOther;
			
			// Paths compare by equals, with two nulls counted as equal; types compare by
			// reference.
			if(((path == b.path || (path != null && path.equals(b.path))) && type == b.type))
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
		// Sums the two hashes, using 0 for null, so equal bindings hash alike.
		return((path == null ? 0 : path.hashCode()) + (type == null ? 0 : type.hashCode()));
	}
}
