/*
 * A detail node of the GML tree. It reports itself as a detail and adds "actionID" to the
 * properties its superclass prohibits, so a detail cannot carry an action identifier.
 */
package com.eldato.gml;

import java.util.ArrayList;

public class DetailGML extends CascadingGML
{
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
    public DetailGML( TopGML pTopGML )
	{
		super( pTopGML );
	}
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	@Override
	public boolean isDetail( ) { return true; }
	//-------------------------------------------------------------------------
	@Override
	protected ArrayList<String> getProhibitedProperties( )
	{
		// Appends to whatever list the superclass returns.
		ArrayList<String> wAnswer = super.getProhibitedProperties( );
		wAnswer.add( "actionID" );
		return wAnswer;
	}
}
