package com.eldato.cnf.real;

import android.view.MotionEvent;

import com.eldato.cnf.gui.GUIComponent;

/**
 * An Android view that stands for a GUI component on the form.
 */
public interface IRealField
{
	public GUIComponent getGUIComponent();

	public void onTap(MotionEvent pEvent);

	public void setEnableTouch(boolean pEnabled);

	/**
	 * Sets whether the view can take focus, from what the component allows.
	 */
	public void setFocusable();
}
