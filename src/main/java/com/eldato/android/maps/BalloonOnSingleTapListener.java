/*
 * A callback contract that takes a single-tap MotionEvent and returns a boolean.
 */
package com.eldato.android.maps;

import android.view.MotionEvent;

public interface BalloonOnSingleTapListener
{
	public boolean onSingleTap(MotionEvent pEvent);
}
