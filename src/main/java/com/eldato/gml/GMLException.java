/*
 * A checked exception that GML hierarchy and attribute code throws. It carries only a message.
 */
package com.eldato.gml;

//=============================================================================
public class GMLException extends Exception 
{
	private static final long serialVersionUID = 1L;

	//-------------------------------------------------------------------------
	public GMLException( String pMessage )
	{
		super( pMessage );
	}
}
//=============================================================================
