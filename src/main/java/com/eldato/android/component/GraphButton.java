/*
 * A button whose height follows its wrapped text: the text layout height, converted to dp, plus a
 * fixed number of extra dp, converted back to pixels. A text change requests a layout. onMeasure
 * then replaces the measured height, and onLayout installs fill-parent LinearLayout params with
 * that height if the current height differs. Density and extra padding are static and shared by
 * every instance.
 */
package com.eldato.android.component;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class GraphButton extends Button {

	public GraphButton(Context pContext) {
		super(pContext);
		fDensity = getResources().getDisplayMetrics().density;
	}

	public GraphButton(Context pContext, AttributeSet pAS) {
		super(pContext, pAS);
		fDensity = getResources().getDisplayMetrics().density;
	}

	public GraphButton(Context pContext, AttributeSet pAS, int pDefStyle) {
		super(pContext, pAS, pDefStyle);
		fDensity = getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight,
			int pBottom) {
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		resize();
	}

	@Override
	protected void onTextChanged(CharSequence pText, int pStart,
			int pLengthBefore, int pLengthAfter) {
		super.onTextChanged(pText, pStart, pLengthBefore, pLengthAfter);
		requestLayout();
	}

	/**
	 * For example, at density 2 a 60 px layout is 30 dp; adding 10 dp gives 40, which returns 80
	 * px. getLayout() must not be null here.
	 */
	private int getNewMeasuredHeight() {
		getText();
		getLineCount();
		Layout layout = getLayout();
		int wTargetHeightNew = Math.round(layout.getHeight() / fDensity);
		int wUnNeededPadding = -1;
		if (wUnNeededPadding != -1) // was set ?
			fTemp = wUnNeededPadding;
		// else use last value
		wTargetHeightNew += fTemp;
		getLineHeight();
		getLineCount();
		if (getLineCount() == 1) {
		} else if (getLineCount() == 2) {
		} else if (getLineCount() > 2) {
		}
		return Math.round(wTargetHeightNew * fDensity);
	}

	private void resize() {
		int wTargetHeight = getNewMeasuredHeight();
		// New params are set only when the height actually differs. Setting params requests
		// another layout, so setting them unconditionally would keep re-laying out the button.
		if (getHeight() != wTargetHeight) {
			LinearLayout.LayoutParams wLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, wTargetHeight);
			setLayoutParams(wLayoutParams);
		}
	}

	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
		if (getLayout() != null) { // prevent npe
			setMeasuredDimension(getMeasuredWidth(), getNewMeasuredHeight());
		}
	}

	/**
	 * This is overwritten by every constructor with the current display density.
	 */
	static float fDensity;
	/**
	 * Extra height, in dp, added below the text.
	 */
	static int fTemp = 10;

}
