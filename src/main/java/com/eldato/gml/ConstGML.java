/*
 * A leaf node that stores named string constants in a map. addConstant files each value under
 * "@const/" plus the given name, and getConstant expects that full prefixed key, the same key form
 * FieldWidthProperty keeps. Adding a child to this node always throws.
 */
package com.eldato.gml;

import java.util.HashMap;
import java.util.Map;

public class ConstGML extends CascadingGML
{
	//-------------------------------------------------------------------------
	// Data
	//-------------------------------------------------------------------------
	private HashMap<String, String> fConstants = new HashMap<String, String>( );
	//-------------------------------------------------------------------------
	// Getters
	//-------------------------------------------------------------------------
	public Map<String, String> getAllConstants( )
	{
		// Returns the live map, so changes made through it affect later getConstant lookups.
		return fConstants;
	}
	//-------------------------------------------------------------------------
	@Override public boolean isConstant( ) { return true; }
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public ConstGML( TopGML pTopGML )
	{
		super( pTopGML );
	}
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	public void addConstant( String pKey, String pValue )
	{
		String wRealKey = "@const/" + pKey;
		fConstants.put( wRealKey, pValue );
	}
	//-------------------------------------------------------------------------
	@Override
	public void addElement( CascadingGML pElement, String pStyleNames )
		throws GMLException
	{
		throw new GMLException( "Invalid heirarchy.  Constants may not have children" );
	}
	//-------------------------------------------------------------------------
	public String getConstant( String pKey )
	{
		// No prefix is added here. getConstant("@const/gap") finds a value stored by
		// addConstant("gap", ...), while getConstant("gap") returns null.
		return fConstants.get( pKey );
	}
}
