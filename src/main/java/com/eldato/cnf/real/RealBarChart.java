/*
 * Android view that renders a bar chart through the inherited ComponentChartBar and links it to a
 * GUIBarChart model. The model must be set with setGUIChartBar before setFocusable runs, because
 * focusability is decided from the model's isMaintainableDef flag. Taps and setEnableTouch have no
 * effect. setInError only recolours the background and sets no flag that later calls check.
 */
package com.eldato.cnf.real;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.eldato.android.ViewIdFactory;
import com.eldato.android.component.ComponentChartBar;
import com.eldato.cnf.gui.GUIBarChart;
import com.eldato.cnf.gui.GUIComponent;

/**
 * Real implementation for a bar chart (renders chart).
 */
@TargetApi(11)
public class RealBarChart extends ComponentChartBar implements IRealField
{
	/**
	 * Model object returned by both getGUIComponent and getGUIChartBar; null until setGUIChartBar
	 * is called.
	 */
	private GUIBarChart mGUIChartBar;

	// ------------------------------------------------------------------------------------------------------------

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUIChartBar;
	}

	public GUIBarChart getGUIChartBar()
	{
		return mGUIChartBar;
	}

	public void setGUIChartBar(GUIBarChart pGUIChartBar)
	{
		mGUIChartBar = pGUIChartBar;
	}

	// ------------------------------------------------------------------------------------------------------------

	public void setInError()
	{
		// Set background color
		setBackgroundColor(Util.ERROR_COLOR_A);
	}

	// ------------------------------------------------------------------------------------------------------------

	public RealBarChart(Context pContext)
	{
		// Each instance gets its id from ViewIdFactory right after the base view is built.
		super(pContext);

		// Set id
		setId(ViewIdFactory.generateViewId());
	}

	// ------------------------------------------------------------------------------------------------------------

	@Override
	public void setFocusable()
	{
		// Reads the model, so a chart whose model was never set throws here. A maintainable chart
		// becomes focusable, also in touch mode; any other chart is made non-focusable.
		if (!getGUIComponent().isMaintainableDef())
		{
			setFocusable(false);
		}
		else
		{
			setFocusableInTouchMode(true);
			setFocusable(true);
		}
	}

	// ------------------------------------------------------------------------------------------------------------

	@Override
	public void onTap(MotionEvent pEvent)
	{

	}

	// ------------------------------------------------------------------------------------------------------------

	@Override
	public void setEnableTouch(boolean pEnabled)
	{

	}

	// ------------------------------------------------------------------------------------------------------------

}
