/*
 * Shows a time value in a plain, never-focusable TextView bound to a GUITimePicker; a tap asks the
 * component to open its time selection unless the field has been marked in error.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eldato.android.ViewIdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUITimePicker;

public class RealTimePicker extends TextView implements IRealField
{
	private GUITimePicker 	mGUITimePicker;
	
	private boolean		mInError;
	
	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUITimePicker;
	}
	
	public GUITimePicker getGUITimePicker()
	{
		return mGUITimePicker;
	}

	public void setGUITimePicker(GUITimePicker pGUITimePicker)
	{
		this.mGUITimePicker = pGUITimePicker;
	}
	
	public void setInError()
	{
		mInError = true;
		setBackgroundColor(Util.ERROR_COLOR_A);
	}
	
	public RealTimePicker(Context pContext)
	{
		super(pContext);
		
		setId(ViewIdFactory.generateViewId());
	}
	
	@Override
	public void onTap(MotionEvent pEvent)
	{	
		// Nothing in this class clears mInError, so after setInError every tap is ignored.
		if(!mInError)
		{
			mGUITimePicker.requestTimePick();
		}
	}
	
	@Override
	public void setEnableTouch(boolean pEnabled) { }

	@Override
	public void setFocusable()
	{
		setFocusable(false);
	}
}
