/*
 * A list-type node for a form list. It reports itself as both a form list and a list type, and its
 * addElement always throws, so it can never have children.
 */
package com.eldato.gml;

public class FormListGML extends CascadingGML
{
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public FormListGML( TopGML pTopGML )
	{
		super( pTopGML );
	}
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	@Override public boolean isFormList( ) { return true; }
	//-------------------------------------------------------------------------
	@Override public boolean isListType( ) { return true; }
	//-------------------------------------------------------------------------
	@Override
	public void addElement( CascadingGML pElement, String pStyleNames )
        throws GMLException
	{
        // Every child is rejected, whatever its type, before it reaches CascadingGML.
        throw new GMLException( "Invalid heirarchy.  A formList may not have children." );
	}
}
