/*
 * Counts taps inside a one-second window that opens on the first tap, and reports a trigger once
 * the required count is reached. The diagnostics preference is read once at construction.
 */
package com.eldato.android.util;

import android.app.Activity;

import com.eldato.android.EldatoPreferences;

//
// Detects a rapid series of taps that
// opens the diagnostics console.
//

public class ConsoleTrigger {

	// PROPS //
	
	private boolean fIsTriggerable;
	private int fRequiredTaps;
	private int fConsoleTapCount;
	private long fConsoleTapStart;
	
	// CONSTRUCTOR //
	
	public ConsoleTrigger(Activity pActivity, int pRequiredTaps) {
		
		fIsTriggerable = EldatoPreferences.getInstance(pActivity).getDiagnostics();
		fRequiredTaps = pRequiredTaps;
	}

	// METHODS //
	
	public boolean isTriggerable() {
		
		return fIsTriggerable;
	}
	
	public boolean isTriggered() {
		
		boolean wAnswer = false;
		// The start time begins at 0, so the first call always opens a new window. The opening tap
		// is never checked against the target, so a target of 1 still needs a second tap. With 5
		// required taps, taps at 0, 200, 400, 600 and 800 ms trigger on the fifth.
		if(System.currentTimeMillis()-fConsoleTapStart < 1000)
		{
			if(++fConsoleTapCount >= fRequiredTaps)
			{
				wAnswer = true;
				// Resetting the start to 0 makes the next tap open a fresh window.
				fConsoleTapStart = 0l;
				fConsoleTapCount = 0;
			}
		}
		else
		{
			fConsoleTapStart = System.currentTimeMillis();
			fConsoleTapCount = 1;
		}
		
		// Taps are counted even when diagnostics are off; only the result is suppressed.
		wAnswer = ((!wAnswer) || (!fIsTriggerable)) ? (false) : (true);
		return wAnswer;
	}
}
