/*
 * Builds and binds detail views from GML. bindView works on a view whose tag holds the ViewContext
 * made when the view was built. It applies the conditional bindings, resets the GMLLayout views,
 * applies the remaining bindings, sets the record's background colour, then asks the layouts to
 * pre-measure. The reset and pre-measure steps run only when getRootViewWidth() is non-null.
 * buildOutOther adds "*const[n]" properties taken from the definition constants, and
 * prepNewClickable wires clicks to ActionRequest resolution.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.AndroidHelper;
import com.eldato.soi.v02.connector.json.WSDetailsDef;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.java.client.model.EditorModel;

//=============================================================================================================
public class GMLDetailViewBuilder extends GMLViewBuilder
{
	//-------------------------------------------------------------------------
	// Data
	//-------------------------------------------------------------------------
	private String[]	        	        fDefConstants;
	//-------------------------------------------------------------------------
	// Getters
	//-------------------------------------------------------------------------
	public String[] getDefConstants( )			{ return fDefConstants; }
	//-------------------------------------------------------------------------
	// Setters
	//-------------------------------------------------------------------------
	public void setDefConstants( String[] pValue )		{ fDefConstants = pValue; }
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	// Constructors
	//-------------------------------------------------------------------------
	public GMLDetailViewBuilder( 
		Context pContext,
		GMLViewSource pEditorController, 
		WSDetailsDef pDetailsDef )
	{
		// Only the focus property name is taken from the details definition.
		this( pContext, pEditorController, pDetailsDef.getFocusPropertyName( ) );
	}
	//-------------------------------------------------------------------------
	public GMLDetailViewBuilder( 
		Context pContext,
		GMLViewSource pEditorController, 
		String pFocusPropertyName )
	{
		super( pContext, pEditorController, pFocusPropertyName );
	}
	//-------------------------------------------------------------------------
	// Methods
	//-------------------------------------------------------------------------
	public void bindView( TopGML pGML, ViewGroup pView, EditorModel pEditorModel )
	{
		// The tag must be the ViewContext for this view; any other tag fails the cast with
		// ClassCastException.
		ViewContext wVC = (ViewContext)(pView.getTag( ));
		// Do the conditionals first
		for (GMLBinding wPB : wVC.propertyBindings)
		{
			if (wPB instanceof ConditionalBinding)
			{
				wPB.bind( pView, pEditorModel );
			}
		}
		
		// Layouts are reset after the conditional bindings and before the regular ones, so the
		// regular bindings fill freshly reset layouts.
		if (getRootViewWidth( ) != null)
		{
			if (pView instanceof GMLLayout)
			{
				((GMLLayout)pView).resetViews( );
			}
			else 
			{
				// Only pView itself or its direct children are reset; GMLLayout instances nested
				// deeper are not visited.
				for (int wI = 0; wI < pView.getChildCount( ); wI++)
				{
					View wV = pView.getChildAt( wI );
					if (wV instanceof GMLLayout)
					{
						((GMLLayout)wV).resetViews( );
					}
				}
			}
		}
		
		// OK, now to the regulars
		for (GMLBinding wPB : wVC.propertyBindings)
		{
			if (!(wPB instanceof ConditionalBinding))
			{
				wPB.bind( pView, pEditorModel );
			}
		}
		
		// An annotation with a colour sets that colour, and an annotation without one leaves the
		// previous colour. No annotation clears the background to 0, which is transparent. A
		// missing model or record leaves the background unchanged.
		if ((pEditorModel != null) && (pEditorModel.getEditorRecord( ) != null))
		{
		    DataAnnotation wRA = pEditorModel.getEditorRecord( ).getRecordAnnotation( );
		    if (wRA != null)
            {
              // Apply the record's background color, if it has one
              Integer wBC = DataAnnotation.getBackgroundColor( wRA, null );
              if (wBC != null)
              {
                  pView.setBackgroundColor( wBC );
              }
            }
            else
            {
            	pView.setBackgroundColor( 0 );
            }
		}
		
		// Notify all the layouts that new data has been bound.
		if (getRootViewWidth( ) != null)
		{
			// Uses the same direct-child scope as the reset above.
			if (pView instanceof GMLLayout)
				((GMLLayout)pView).preMeasure( );
			else
			{
				for (int wI = 0; wI < pView.getChildCount( ); wI++)
				{
					View wV = pView.getChildAt( wI );
					if (wV instanceof GMLLayout)
					{
						((GMLLayout)wV).preMeasure( );
					}
				}
			}
		}
	}
	//-------------------------------------------------------------------------
	@Override
	protected int buildOutOther( 
		LinearLayout pTargetParent, 
		CascadingGML pGML, 
		String pPropertyName, 
		boolean pMaintainable )
	{
		// A valid *const adds one TextView and returns 1. An invalid index returns 0.
		int wLoadCount = 0;
		// Property names of the form "*const[n]" refer to a 1 based definition constant
		if (pPropertyName.startsWith( "*const" ))
		{
			// Strips "*const[" and the final character, so "*const[3]" gives "3" and index 2. A
			// non-numeric index makes Integer.valueOf throw NumberFormatException.
			// getDefConstants() must be non-null on this path.
			String wIndexString = pPropertyName.substring( "*const".length( ) + 1, pPropertyName.length( ) - 1 );
			int wIndex = Integer.valueOf( wIndexString ).intValue( ) - 1;
			// An out-of-range index is reported back as its 1-based number, and no view is added.
			if ((wIndex < 0) || (wIndex >= getDefConstants( ).length))
				AndroidHelper.displayToast( "Constant index not valid: const[" + (wIndex + 1) + "].  Should be 1 based index." );
			else
			{
				wLoadCount += 1;
				String wConstant = getDefConstants( )[wIndex];
	
				TextView wTV = new TextView( getContext( ) );
				wTV.setText( wConstant );
				// The constant is styled with the node's data colour, size and style, like a data
				// value.
				styleTextView( wTV, null, pGML.dataColor, pGML.dataSize, pGML.dataStyle, pGML, pMaintainable );
	
	            // Place in container
	            pTargetParent.addView(wTV, newLayoutParamsConcise( pGML ) );
			}
		}
		else
		{
			super.buildOutOther( pTargetParent, pGML, pPropertyName, pMaintainable );
		}
		return wLoadCount;
	}
	//-------------------------------------------------------------------------
	@Override
	protected void prepNewClickable( 
		View pView, 
		String pActionID,
		String pOrientation,
		TopGML pTopGML )
	{
		// Each clickable view gets its own listener, which holds the action ID, orientation and
		// top GML.
		pView.setOnClickListener( new OnViewClickListener( pActionID, pOrientation, pTopGML ) );
	}
	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	public class OnViewClickListener implements View.OnClickListener
	{
		/**
		 * Declared as an inner class so that onClick can reach the builder's getViewSource().
		 */
		String 	actionRequest;
		String	orientation;
		TopGML	topGML;
		
		public OnViewClickListener( String pActionRequest, String pOrientation, TopGML pTopGML )
		{
			this.actionRequest = pActionRequest;
			this.orientation = pOrientation;
			this.topGML = pTopGML;
		}
		
		@Override
		public void onClick( View pView )
		{
			// The request is rebuilt on every click. If it reports an error, its text is shown as
			// a toast and nothing is resolved.
			ActionRequest wAR = new ActionRequest( this.actionRequest, getViewSource( ) );
			if (wAR.hasError( ))
				AndroidHelper.displayToast( wAR.getErrorText( ) );
			else
				wAR.resolve( getViewSource( ), this.orientation, topGML );
		}
	}
}
//END=============================================================================================================
