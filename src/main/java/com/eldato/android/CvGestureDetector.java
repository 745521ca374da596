package com.eldato.android;

import android.content.Context;
import android.graphics.Point;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureDetector that also reports two-finger pinches to the listener, in steps whose size
 * depends on StepMode.
 */
public class CvGestureDetector extends GestureDetector {

	public enum StepMode {fine, course, superCourse};
	
    // Fields
    private CvGestureListener fCvGestureListener;
    private boolean fPinchInProgress;
    private int fPinchGestureFingerCount;
    /**
     * -1 means no baseline distance yet. Real distances are non-negative ints, so they never
     * collide with it.
     */
    private int fPinchGestureDeltaAtStart = -1;
    private StepMode fStepMode;

    // Constructor
	public CvGestureDetector(Context pContext, CvGestureListener pListener, StepMode pStepMode) {
		super(pContext, pListener);
		fCvGestureListener = pListener;
		fStepMode = pStepMode;
	}

    // Return center point, given start and end points
    public Point findCenterPoint(Point p1, Point p2) {
        return new Point((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
    }

    public boolean isPinchInProgress() {
    	return fPinchInProgress;
    }
    
    // Overload of the super-class routine that also tracks pinches
	public boolean onTouchEvent(Object pContext, MotionEvent pEvent) {

		// Do we have a pinch in progress?
		boolean wPinchInProgress = fPinchInProgress;

		// Check for pinch events and manage
		handlePinch(pContext, pEvent);

		// Were we already pinching?
		if (wPinchInProgress) {
			// Yes, a pinch was already in process so consume this event
			return true;
		}

		// No, give the event to the super class to deal with
		return super.onTouchEvent(pEvent);
	}
	
	public void setStepMode(StepMode pStepMode) {
		fStepMode = pStepMode;
	}

    // Implement to manage pinch gestures
	private void handlePinch(Object pContext, MotionEvent pEvent) {
    
	    String TAG="eldato";

		// Record last action
        final int action = pEvent.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;

		// Save the number of gesture fingers for later use
		fPinchGestureFingerCount = pEvent.getPointerCount();

        // A down event or a pointer going up ends any pinch in progress
        if (
                (actionCode == MotionEvent.ACTION_DOWN) ||
                (actionCode == MotionEvent.ACTION_POINTER_UP) ||
                (actionCode == MotionEvent.ACTION_POINTER_2_UP)
           )
        {
            // If a pinch is in progress, we need to wrap it up
            if (fPinchInProgress) {
                // Service all stop event(s)
                fCvGestureListener.pinchEnd(pContext);

                // We are done pinching for now
                fPinchInProgress = false;

                // We are not pinching
                fPinchGestureDeltaAtStart = -1;
            }
        }

		// Has the pinch started?
		else if (fPinchGestureFingerCount == 2) {

		    // Calculate the distance between points
            final float x = pEvent.getX(0) - pEvent.getX(1);
            final float y = pEvent.getY(0) - pEvent.getY(1);
            int distBetweeen =(int) FloatMath.sqrt(x * x + y * y);

            // Calculate the pinch start and end points.
            Point p1 = new Point((int)pEvent.getX(0), (int)pEvent.getY(0));
            Point p2 = new Point((int)pEvent.getX(1), (int)pEvent.getY(1));

            // pinchStart fires once per pinch. The same event only sets the baseline, so no in/out
            // step goes with it.
            if (!fPinchInProgress) {
                // Service the start pinch event
                fCvGestureListener.pinchStart(pContext, p1, p2);

                // Pinch now in progress
                fPinchInProgress = true;
            }

            // Handle the first pinch data point
            if (fPinchGestureDeltaAtStart == -1) {
                // Save the starting distance between the gesture fingers.
                fPinchGestureDeltaAtStart = distBetweeen;
            } else {

                // This is not the first motion event since the pinch
                // began. Small finger movements are not passed on; the
                // distance has to change by a full step for the current
                // step mode before the listener hears about it.

                // Calculate the step from the change in distance

                double step = ((double)distBetweeen - fPinchGestureDeltaAtStart) / 20;

                // Fine fires on any whole-pixel change, course needs 20 px and superCourse 30 px.
                // Unhandled moves keep the old baseline, so they add up.
                boolean wHandle = (fStepMode==StepMode.fine && step != 0) ||
                                  (fStepMode==StepMode.course && Math.abs(step)>=1.0) ||
                                  (fStepMode==StepMode.superCourse && Math.abs(step)>=1.5);
 
                // Handle the step
                if (wHandle) {

                    Log.d(TAG, "Pinch  step: " + step);

                    // Save the starting distance between the gesture fingers.
                    fPinchGestureDeltaAtStart = distBetweeen;

                    // See if we are pinching in or out

                    if (step > 0) {

                        // Service the pinch out event
                        fCvGestureListener.pinchOut(pContext, p1, p2, step);
                    } else {

                        // Service the pinch in event
                        fCvGestureListener.pinchIn(pContext, p1, p2, step);
                    }
                }
            }
        }
	}
}
