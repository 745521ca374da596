/*
 * Android view that renders a gauge chart through the inherited ComponentChartGauge and links it
 * to a GUIGaugeChart model. The model must be set with setGUIChartGauge before setFocusable runs,
 * because focusability comes from the model's isMaintainableDef flag. Taps and setEnableTouch have
 * no effect. setInError only recolours the background.
 */
package com.eldato.cnf.real;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.MotionEvent;

import com.eldato.android.ViewIdFactory;
import com.eldato.android.component.ComponentChartGauge;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIGaugeChart;

/**
 * Real implementation for a gauge chart (renders chart).
 */
@TargetApi(11)
public class RealGaugeChart extends ComponentChartGauge implements IRealField
{
	/**
	 * Model object returned by getGUIComponent; null until setGUIChartGauge is called.
	 */
	private GUIGaugeChart mGUIChartGauge;

	// ------------------------------------------------------------------------------------------------------------

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUIChartGauge;
	}

	/**
	 * Returns the same gauge model as getGUIComponent, typed as GUIGaugeChart.
	 */
	public GUIGaugeChart getGUIChartBar()
	{
		return mGUIChartGauge;
	}

	public void setGUIChartGauge(GUIGaugeChart pGUIChartBar)
	{
		mGUIChartGauge = pGUIChartBar;
	}

	// ------------------------------------------------------------------------------------------------------------

	public void setInError()
	{
		// Set background color
		setBackgroundColor(Util.ERROR_COLOR_A);
	}

	// ------------------------------------------------------------------------------------------------------------

	public RealGaugeChart(Context pContext)
	{
		super(pContext);

		// Set id
		setId(ViewIdFactory.generateViewId());
	}

	// ------------------------------------------------------------------------------------------------------------

	@Override
	public void setFocusable()
	{
		// Reads the model, so an unset model throws here. A maintainable chart becomes focusable,
		// also in touch mode; any other chart is made non-focusable.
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
