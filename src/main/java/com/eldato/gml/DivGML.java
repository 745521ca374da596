/*
 * A container node that accepts children through CascadingGML but refuses constants, list nodes
 * and detail nodes as direct children.
 */
package com.eldato.gml;

public class DivGML extends CascadingGML
{
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
    public DivGML( TopGML pTopGML )
	{
		super( pTopGML );
	}
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	@Override public boolean isDiv( ) { return true; }
	//-------------------------------------------------------------------------
	@Override
	public void addElement( CascadingGML pElement, String pStyleNames )
		throws GMLException
	{
	    // The check runs before super.addElement, so a rejected element is never attached. The
	    // exception message names the element's class; any other kind of element passes straight
	    // to the superclass.
	    if (pElement.isConstant( ) || pElement.isList( ) || pElement.isDetail( ))
            throw new GMLException( "Invalid heirarchy.  " + pElement.getClass( ).getName( ) + " cannot be a direct child of a Div" );
	    super.addElement( pElement, pStyleNames );
	}
}
