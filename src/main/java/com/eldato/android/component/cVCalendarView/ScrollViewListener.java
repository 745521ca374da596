/*
 * Callback receiving the scrolled view with its new and previous scroll offsets.
 */
package com.eldato.android.component.cVCalendarView;

public interface ScrollViewListener{
	void onScrollChanged(ObservableScrollView scrollView,
            int x,
            int y,
            int oldx,
            int oldy);
}
