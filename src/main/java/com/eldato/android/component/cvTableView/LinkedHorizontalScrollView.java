/*
 * A HorizontalScrollView that copies its scroll position onto every view linked to it and can stop
 * handling touch, either until told otherwise or for a short pause. onScrollChanged forwards the
 * new offsets to each linked view through linkedScroll. linkedScroll clears fCascadeScroll around
 * its own scrollTo, so the receiving view does not forward the position any further. fScrollStatus
 * is both the enable flag (100 on, -1 off) and a tick counter for a background Timer that turns
 * touch back on after the pause. Every method that changes fScrollStatus or fScrollTimer, and the
 * timer task itself, synchronizes on the view.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.eldato.android.CvLog;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//--------------------------------------------------------------------------------------------------
/**
 * Provides a horizontal scroller that is linked to another.
 */
public class LinkedHorizontalScrollView extends HorizontalScrollView {
	/**
	 * When false, onScrollChanged does not forward the position; it is false only while
	 * linkedScroll runs.
	 */
	private boolean								fCascadeScroll = true;
	private ArrayList<LinkedHorizontalScrollView>	fOthers = new ArrayList<LinkedHorizontalScrollView>();
	/**
	 * 100 means touch is handled, -1 means disabled until enableScroller, and 0 to 2 means an
	 * auto-resume pause is counting down. It is volatile because the Timer thread writes it while
	 * the touch handlers read it without the lock.
	 */
	private volatile int						fScrollStatus = 100;
	private Timer								fScrollTimer;

	//------------------------------------------------------------------------------------------
	// Construct
	//------------------------------------------------------------------------------------------
	public LinkedHorizontalScrollView(Context context) {
		super(context);
	}
	public LinkedHorizontalScrollView(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}

	//------------------------------------------------------------------------------------------
	public synchronized void disableScrollerAutoResume() {
		// A hard disable (-1) wins, so this call does nothing then. Otherwise touch stops and
		// comes back about 300 ms after the last call: the ticks at 100 and 200 ms raise 0 to 2,
		// and the tick at 300 ms calls stopTimer.
		if (fScrollStatus != -1) {
			startTimer();
		}
	}

	//------------------------------------------------------------------------------------------
	public synchronized void disableScroller() {
		// A running timer sees -1 on its next tick and cancels itself without turning touch back
		// on.
		fScrollStatus = -1;
	}

	//------------------------------------------------------------------------------------------
	public synchronized void enableScroller() {
		// If a timer is running, its next tick finds a value of 2 or more and calls stopTimer,
		// which sets 100 again.
		fScrollStatus = 100;
	}

	//------------------------------------------------------------------------------------------
	// method identifies an other LinkedHorizontalScrollView to link with
	//------------------------------------------------------------------------------------------
	public void link(LinkedHorizontalScrollView pOther) {
		// Links work one way, and nothing stops duplicates; two views must link each other to
		// follow each other's scrolling.
		fOthers.add(pOther);
	}

	//------------------------------------------------------------------------------------------
	public void linkedScroll(int pH, int pV) {
		// scrollTo calls onScrollChanged right away when the offset changes, so clearing the flag
		// stops this view from sending the position back to the view that sent it, which would
		// loop.
		fCascadeScroll = false;
		this.scrollTo(pH, pV);
		fCascadeScroll = true;
	}

	//------------------------------------------------------------------------------------------
	// ignores touch events while the scroller is disabled
	//------------------------------------------------------------------------------------------
	@Override
	public boolean onInterceptTouchEvent(MotionEvent pE) {
		boolean wAnswer = false;
		// Only the fully enabled state passes events on; during a disable or a countdown they are
		// swallowed and false is returned.
		if (fScrollStatus == 100) {
			try {
				wAnswer = super.onInterceptTouchEvent(pE);
			} catch (Exception wE) {
				// Android OS failure prevention
				CvLog.d(String.format("Android OS failure, caught and ignored: %s", wE.getMessage()));
			}
		}
		return wAnswer;
	}

	//------------------------------------------------------------------------------------------
	// ignores touch events while the scroller is disabled
	//------------------------------------------------------------------------------------------
	@Override
	public boolean onTouchEvent(MotionEvent pE) {
		boolean wAnswer = false;
		if (fScrollStatus == 100) {
			try {
				wAnswer = super.onTouchEvent(pE);
			} catch (Exception wExc) {
				// Android OS failure prevention
				CvLog.d(String.format("Android OS failure, caught and ignored: %s", wExc.getMessage()));
			}
		}
		return wAnswer;
	}

	//------------------------------------------------------------------------------------------
	// manages the linked scrollers
	//------------------------------------------------------------------------------------------
	protected void onScrollChanged (int pH, int pV, int oldl, int oldt) {
		super.onScrollChanged(pH, pV, oldl, oldt);
		if (fCascadeScroll) {
			// Each linked view gets both offsets, even though only the horizontal one matters to
			// this scroller.
			for (int wI = 0; wI < fOthers.size(); wI++) {
				fOthers.get(wI).linkedScroll(pH, pV);
			}
		}
	}

	//------------------------------------------------------------------------------------------
	private synchronized void startTimer() {
		// fScrollStatus counts 100 ms ticks; the HSV is enabled again once it reaches 2
		fScrollStatus = 0;
		// If a timer is already running, only the counter is reset, so repeated calls lengthen the
		// pause without adding timers.
		if (fScrollTimer == null) {
			fScrollTimer = new Timer();
			TimerTask wTT = new TimerTask() {
				@Override
				public void run() {
					synchronized (LinkedHorizontalScrollView.this) {
						// A hard disable made during the countdown ends the timer but leaves touch
						// off.
						if (fScrollStatus == -1) {
							fScrollTimer.cancel();
							fScrollTimer = null;
						} else if (fScrollStatus >= 2) {
							stopTimer();
						} else {
							fScrollStatus += 1;
						}
					}
				}
			};
			// The task first runs after 100 ms and then every 100 ms on the Timer's own thread,
			// not the UI thread.
			fScrollTimer.scheduleAtFixedRate(wTT, 100, 100);
		}
	}

	//------------------------------------------------------------------------------------------
	private synchronized void stopTimer(){
		// It is called from inside the timer task while the task holds the view's lock; the lock
		// is reentrant, so the nested synchronized call does not block.
		fScrollTimer.cancel();
		fScrollTimer = null;
		fScrollStatus = 100;
	}

}
