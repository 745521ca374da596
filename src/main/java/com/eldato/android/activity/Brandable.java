package com.eldato.android.activity;

/**
 * Implemented by activities that can show a branded title.
 */
public interface Brandable {

	/**
	 * Switches the activity into branded title mode.
	 */
	public void setBrandedMode();
	
}
