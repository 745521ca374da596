/*
 * A line view that pins either its height or its width through setMeasuredDimension. It remembers
 * which one in fLockType, so resetLocked zeroes just that dimension. The thickness is only stored
 * and returned here.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;

//=============================================================================
public class GMLLine extends View
{
	/**
	 * Records which dimension the last setLocked call fixed.
	 */
	private enum LOCK_TYPE
	{
		HEIGHT,
		WIDTH
	}
	//-------------------------------------------------------------------------
	//  Data
	//-------------------------------------------------------------------------
	
	private SizeProperty 	fThickness;
	// Which dimension is locked
	private LOCK_TYPE		fLockType;
	
	//-------------------------------------------------------------------------
	//  Constructors
	//-------------------------------------------------------------------------
	public GMLLine( Context pContext )
	{
		super( pContext );
	}
	//-------------------------------------------------------------------------
	//  Getters and setters
	//-------------------------------------------------------------------------
	public SizeProperty getThickness( )								{ return fThickness; }
	public void setThickness( SizeProperty pValue )	{ fThickness = pValue; }
	//-------------------------------------------------------------------------
	//  Methods
	//-------------------------------------------------------------------------
	public void resetLocked( )
	{
		// Before any setLocked call the lock type is null, so nothing changes.
		if (fLockType == LOCK_TYPE.HEIGHT)
		{
			// Have no height....
			setMeasuredDimension( this.getMeasuredWidth( ), 0 );
		}
		else if (fLockType == LOCK_TYPE.WIDTH)
		{
			// Set zero width
			setMeasuredDimension( 0, this.getMeasuredHeight( ) );
		}
	}
	//-------------------------------------------------------------------------
	public void setLockedHeight( int pSize ) 
	{
		// Set size
		fLockType = LOCK_TYPE.HEIGHT;
		// The class does not override onMeasure, so the next measure pass recomputes both
		// dimensions with View's default and replaces this value.
		setMeasuredDimension( this.getMeasuredWidth( ), pSize );
	}
	//-------------------------------------------------------------------------
	public void setLockedWidth( int pSize )
	{
		// Set size
		fLockType = LOCK_TYPE.WIDTH;
		// Switching to a width lock replaces any height lock; only the last call is remembered.
		setMeasuredDimension( pSize, this.getMeasuredHeight( ) );
	}
}
//=============================================================================
