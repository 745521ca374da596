/*
 * Custom-drawn check box that keeps its own selected flag, reports each change to its GUICheckBox
 * model and repaints. Taps toggle the flag unless the view is in error, but a checked box whose
 * binding has a constant cannot be unchecked by tapping. onDraw fills the view with the error
 * colour or with the model's checked or unchecked colour. When checked with a checked colour and a
 * positive line width, it adds two diagonals, and any positive line width also outlines the edges.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.android.ViewIdFactory;
import com.eldato.cnf.CvBinding;
import com.eldato.cnf.gui.GUICheckBox;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIGraphics;
import com.eldato.cnf.spec.Rect;

/**
 * Real toggle button.
 */
public class RealCheckBox extends View implements IRealField
{

	/**
	 * Set by setInError and never cleared in this class; it blocks toggling and switches onDraw to
	 * the error fill.
	 */
	private boolean mInError;
	private boolean mSelected;
	private GUICheckBox mGUICheckBox;

	public boolean isSelected()
	{
		return mSelected;
	}

	public void setSelected(boolean pSelected)
	{
		// Only a real change notifies the model and repaints, so setting the same value again does
		// nothing; the model must be set before a change arrives.
		if (mSelected != pSelected)
		{
			mSelected = pSelected;
			mGUICheckBox.valueChanged(mSelected);
			invalidate();
		}
	}

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUICheckBox;
	}

	public GUICheckBox getGUICheckBox()
	{
		return mGUICheckBox;
	}

	public void setGUICheckBox(GUICheckBox pGUICheckBox)
	{
		mGUICheckBox = pGUICheckBox;
	}

	public void setInError()
	{
		mInError = true;
	}

	public RealCheckBox(Context pContext)
	{
		super(pContext);

		// Set id
		setId(ViewIdFactory.generateViewId());
	}

	@Override
	public void onTap(MotionEvent pEvent)
	{
		if (!mInError)
		{
			// Toggles when unchecked, or when checked and the binding has no constant; e.g. a
			// checked box bound to a constant ignores the tap.
			if (!mSelected ||
					!CvBinding.fromBinding(getGUICheckBox().component.binding).hasConstant())
			{
				// Toggle
				setSelected(!mSelected);
			}
		}
	}

	@Override
	public void setEnableTouch(boolean pEnabled)
	{

	}

	@Override
	public void setFocusable()
	{
		setFocusable(false);
	}

	@Override
	protected void onDraw(Canvas pCanvas)
	{
		// Init
		pCanvas.getClipBounds(GUIGraphics.WorkRect);
		// Clip bounds are read into the shared GUIGraphics.WorkRect, and the frame runs from 0,0
		// to their right and bottom.
		Rect wGUIFrame = new Rect(0, 0, GUIGraphics.WorkRect.right, GUIGraphics.WorkRect.bottom);

		// Draw
		if (mInError)
		{
			GUIGraphics.fillRect(wGUIFrame, Util.ERROR_COLOR, pCanvas);
		}
		else
		{
			// Check?
			if (mSelected)
			{
				// Draw background
				if (mGUICheckBox.checkBox().checkedColor != null)
				{
					GUIGraphics.fillRect(wGUIFrame, mGUICheckBox.checkBox().checkedColor, pCanvas);

					// Draw check mark
					GUIGraphics.setWorkPaintColor(mGUICheckBox.checkBox().lineColor);
					GUIGraphics.setWorkStrokeWidth(mGUICheckBox.getPageMetrics(), mGUICheckBox.checkBox().lineWidth);
					// The stroke is prepared first; the cross is drawn only for a positive line
					// width.
					if (mGUICheckBox.checkBox().lineWidth > 0)
					{
						pCanvas.drawLine(
								0, 0,
								(int)wGUIFrame.right(), (int)wGUIFrame.bottom(),
								GUIGraphics.WorkPaint);
						pCanvas.drawLine(
								(int)wGUIFrame.right(), 0,
								0, (int)wGUIFrame.bottom(),
								GUIGraphics.WorkPaint);
					}
				}
			}

			// No check?
			else
			{
				// Draw background
				if (mGUICheckBox.checkBox().uncheckedColor != null)
				{
					GUIGraphics.fillRect(wGUIFrame, mGUICheckBox.checkBox().uncheckedColor, pCanvas);
				}
			}

			// Draw edges
			if (mGUICheckBox.checkBox().lineWidth > 0)
			{
				GUIGraphics.drawEdges(
						mGUICheckBox.getPageMetrics(),
						mGUICheckBox.checkBox().lineWidth,
						wGUIFrame,
						mGUICheckBox.checkBox().lineColor,
						pCanvas);
			}
		}
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec)
	{
		int wW = MeasureSpec.getSize(pWidthMeasureSpec);
		int wH = MeasureSpec.getSize(pHeightMeasureSpec);
		// Ignores the measure mode and takes the offered sizes as they are.
		setMeasuredDimension(wW, wH);
	}

}
