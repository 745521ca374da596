/*
 * Activity that finishes in onCreate, while intentClass points intent builders at
 * ForceResumeActivityV2 instead.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Bundle;

import com.eldato.android.v2.activity.ForceResumeActivityV2;

public class ForceResumeActivity extends Activity {

	public static Class<?> intentClass() {
		return ForceResumeActivityV2.class;
	}

	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
	
		// Finishes immediately; nothing is shown
		finish();
	}
	
}
