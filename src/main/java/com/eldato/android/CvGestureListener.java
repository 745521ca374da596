package com.eldato.android;

import android.graphics.Point;
import android.view.GestureDetector;

/**
 * Adds pinch callbacks to the platform gesture listener. CvGestureDetector calls pinchStart, then
 * pinchIn or pinchOut for each step, then pinchEnd.
 */
public interface CvGestureListener extends GestureDetector.OnGestureListener {
	public abstract void pinchEnd(Object pContext);

	/**
	 * Step is negative when the fingers move closer together.
	 */
	public abstract void pinchIn(Object pContext, Point wP1, Point wP2,
			double step);

	public abstract void pinchOut(Object context, Point wP1, Point wP2,
			double step);

	public abstract void pinchStart(Object pContext, Point wP1, Point wP2);

}
