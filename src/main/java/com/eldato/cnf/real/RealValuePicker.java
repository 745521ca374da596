/*
 * Displays a value chosen through a GUIValuePicker in a TextView; a tap or gaining focus asks the
 * component to open its picker, unless the field is in error. The flag set through setEnableTouch
 * gates only the focus-triggered pick, not taps or touch events.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eldato.android.ViewIdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIValuePicker;

public class RealValuePicker extends TextView implements IRealField
{
	private GUIValuePicker 	mGUIValuePicker;
	
	private boolean		mInError;
	
	/**
	 * Read only by onFocusChanged; onTap does not consult it.
	 */
	private boolean    fEnableTouch	= true;
	
	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUIValuePicker;
	}
	
	public RealValuePicker(Context pContext)
	{
		super(pContext);
		
		setId(ViewIdFactory.generateViewId());
	}
	
	public boolean getEnableTouch()
	{
		return(fEnableTouch);
	}
	
	@Override
	public void setEnableTouch(boolean pEnabled)
	{
		fEnableTouch = pEnabled;
	}

	public GUIValuePicker getGUIValuePicker()
	{
		return mGUIValuePicker;
	}

	public void setGUIValuePicker(GUIValuePicker pGUIValuePicker)
	{
		this.mGUIValuePicker = pGUIValuePicker;
	}
	
	public void setInError()
	{
		mInError = true;
		setBackgroundColor(Util.ERROR_COLOR_A);
	}
	
	@Override
	public void onTap(MotionEvent pEvent)
	{	
		if(!mInError){
			mGUIValuePicker.requestValuePick();
		}
	}
	
	@Override
	public void setFocusable()
	{
		// Fields whose component is not maintainable cannot take focus, so they never trigger the
		// pick from onFocusChanged.
		if(!getGUIComponent().isMaintainableDef())
		{
			setFocusable(false);
		}
		else
		{
			setFocusableInTouchMode(true);
			setFocusable(true);
		}
	}
	
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        
		if(focused && !mInError && getEnableTouch())
		{
			mGUIValuePicker.requestValuePick();
		}
    }
}
