/*
 * A blank view whose measured width can be pinned. setLockedSize stores a width and applies it at
 * once. onMeasure lets View measure normally, then replaces the width with the locked value while
 * one is set. The height is kept from the normal measurement.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;

import com.eldato.android.CvLog;

public class GMLFiller extends View
{
	//=========================================================================
	// Data
	//=========================================================================
	private static CvLog.Tracer fTracer						= new CvLog.Tracer( GMLLayout.class, false );

	// This may be null
	Integer fLockedSize										=null;			
	//=========================================================================
	// Getters
	//=========================================================================
	public Integer getLockedSize( )									{ return fLockedSize; }
	//=========================================================================
	// Setters
	//=========================================================================
	public void setLockedSize( Integer pValue )
	{
		// pValue is unboxed for setMeasuredDimension, so a null argument throws
		// NullPointerException. The field is null only before the first call.
		fLockedSize = pValue;
		// Set our own size regardless.  
		setMeasuredDimension( pValue, this.getMeasuredHeight( ) );
	}
	//=========================================================================
	//=========================================================================
	/**
	 * We have to reset all the control before setting new bounds
	 */
	public void resetLocked( )
	{
		// Locks the width at 0 rather than clearing the lock, so onMeasure keeps reporting a width
		// of 0 until a new size is set.
		setLockedSize( 0 );
	}
	//=========================================================================
	//=========================================================================
	// Constructors
	//=========================================================================
	public GMLFiller( Context pContext )
	{
		super( pContext );
	}
	//=========================================================================
	// Overrides
	//=========================================================================
	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		// First measure our portion
		super.onMeasure( widthMeasureSpec, heightMeasureSpec );
		
		// Only the width is overridden after super.onMeasure. For example, a locked 40 gives width
		// 40 whatever the width spec allowed.
		if (getLockedSize( ) != null)
		{
			// Set our own size regardless.
			setMeasuredDimension( getLockedSize( ), this.getMeasuredHeight( ) );
		}
	}
}
//=============================================================================
