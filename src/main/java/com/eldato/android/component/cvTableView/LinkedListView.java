/*
 * A ListView that reports each touch to a TableViewManager, stops drag scrolling while that
 * manager reports a pinch, and can keep its last size instead of measuring again.
 * dispatchTouchEvent turns move events into cancel events during a pinch. onTouchEvent passes
 * every event it receives to the manager before the normal list handling runs.
 */
package com.eldato.android.component.cvTableView;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

//--------------------------------------------------------------------------------------------------
/**
 * Provides a ListView that is linked to another.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LinkedListView extends ListView {
	/**
	 * When false, onMeasure keeps the size from the previous measure pass.
	 */
	private boolean			fCvEnabled = true;
	/**
	 * Stored only; nothing in this class reads it.
	 */
	private String			fType;
	private TableViewManager fTableViewManager;
	
	//------------------------------------------------------------------------------------------
	// Construct
	//------------------------------------------------------------------------------------------
	public LinkedListView(Context context) {
		super(context);
	}
	public LinkedListView(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}
	
	//------------------------------------------------------------------------------------------
	public TableViewManager getTableViewManager() {
		return fTableViewManager;
	}
	
	//------------------------------------------------------------------------------------------
	public void setTableViewManager(TableViewManager pTVM) {
		fTableViewManager = pTVM;
	}

	//------------------------------------------------------------------------------------------
	public void setCvEnabled(boolean pEnabled) {
		fCvEnabled = pEnabled;
	}

	//------------------------------------------------------------------------------------------
	public void setType(String pTypeForDebug) {
		fType = pTypeForDebug;
	}

	//------------------------------------------------------------------------------------------
	// neutralizes scrolling if a pinch gesture is active
	//------------------------------------------------------------------------------------------
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean wAnswer = false;
		int wAction = ev.getAction();
		// The manager is dereferenced here without a null check, so setTableViewManager must run
		// before the first touch is dispatched.
		if (fTableViewManager.isInPinchGesture() && wAction == MotionEvent.ACTION_MOVE) {
			// The event's action is changed in place so the list ends any drag it has started.
			// Returning true marks the move as consumed.
			ev.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(ev);
			wAnswer = true;
		} else {
			wAnswer = super.dispatchTouchEvent(ev);
		}
		return wAnswer;
	}

	//------------------------------------------------------------------------------------------
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (fCvEnabled) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// Reuses the width and height from the last measure; both are 0 if the view has never
			// been measured.
			setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
		}
	}

	//------------------------------------------------------------------------------------------
	// used to neutralize pinch gesture
	//------------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent (MotionEvent pE) {
		if (fTableViewManager != null) {
			// The manager sees the event before the ListView acts on it.
			fTableViewManager.onListTouch(this, pE);
		}
		boolean wAnswer = super.onTouchEvent(pE);
		return wAnswer;
	}

}
