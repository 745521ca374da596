/*
 * Text view used as a date picker button: taps ask its GUIDatePicker to start a date pick unless
 * the view has been put in error, which also tints the background. The model must be set with
 * setGUIDatePicker before a tap arrives. The view is never focusable, and setEnableTouch has no
 * effect.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eldato.android.ViewIdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIDatePicker;

/**
 * Real picker button.
 */
public class RealDatePicker extends TextView implements IRealField
{
	/**
	 * Set by setInError and never cleared in this class; while true, taps are ignored.
	 */
	private boolean mInError;
	private GUIDatePicker mGUIDatePicker;

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUIDatePicker;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public GUIDatePicker getGUIDatePicker()
	{
		return mGUIDatePicker;
	}

	public void setGUIDatePicker(GUIDatePicker pGUIDatePicker)
	{
		mGUIDatePicker = pGUIDatePicker;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public void setInError()
	{
		mInError = true;

		// Set background color
		setBackgroundColor(Util.ERROR_COLOR_A);
	}

	// ----------------------------------------------------------------------------------------------------------------

	public RealDatePicker(Context pContext)
	{
		super(pContext);

		// Set id
		setId(ViewIdFactory.generateViewId());
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void onTap(MotionEvent pEvent)
	{
		// Reads the model without a null check, so a tap before setGUIDatePicker throws.
		if (!mInError)
		{
			// Click
			mGUIDatePicker.requestDatePick();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setEnableTouch(boolean pEnabled)
	{

	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setFocusable()
	{
		// Never focusable, whatever the model defines.
		setFocusable(false);
	}

	// ----------------------------------------------------------------------------------------------------------------

}
