/*
 * Lets another object follow a ScrollView's position. The scroll hook updates the ScrollView
 * first, then forwards the new and old offsets to the listener.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports every scroll change to its ScrollViewListener, if one is set.
 */
public class ObservableScrollView extends ScrollView {

	private ScrollViewListener scrollViewListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Only one listener is kept: a new one replaces the old, and null stops the reports.
	 */
	public void setScrollViewListener(ScrollViewListener listener) {
		scrollViewListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
