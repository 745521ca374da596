/*
 * Text view that displays a label for its GUILabel model; it never takes focus and ignores taps
 * and setEnableTouch. getGUIComponent and getGUILabel return the same object, which is set through
 * setGUILabel.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.TextView;

import com.eldato.android.ViewIdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUILabel;

/**
 * Real label.
 */
public class RealLabel extends TextView implements IRealField
{
	/**
	 * Model for this label; null until setGUILabel is called.
	 */
	private GUILabel mGUILabel;

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUILabel;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public GUILabel getGUILabel()
	{
		return mGUILabel;
	}

	public void setGUILabel(GUILabel pGUILabel)
	{
		mGUILabel = pGUILabel;
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setFocusable()
	{
		// Labels are never focusable, whatever the model defines.
		setFocusable(false);
	}

	// ----------------------------------------------------------------------------------------------------------------

	public RealLabel(Context pContext)
	{
		// The id from ViewIdFactory is assigned right after the base TextView is built.
		super(pContext);

		// Set id
		setId(ViewIdFactory.generateViewId());
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void onTap(MotionEvent pEvent)
	{

	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setEnableTouch(boolean pEnabled)
	{

	}

	// ----------------------------------------------------------------------------------------------------------------


}
