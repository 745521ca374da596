/*
 * Lets CvActivityUtil work with either activity base class through getActivity, the progress-bar
 * hooks and handleSessionNotFound.
 */
package com.eldato.android.activity;

import android.app.Activity;

public interface CvActivityI {
	
	public abstract Activity getActivity();
	
	public abstract CvActivityUtil getUtil();

	public abstract void handleSessionNotFound();

	public abstract void initProgressBar();

	public abstract void setProgressActivity(boolean pOn);

}
