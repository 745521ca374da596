/*
 * Routes a notification tap without showing any UI. It requests the notifications launcher, then
 * chooses one of three paths: start logon when no activities are alive or no current activity is
 * known, ask for a refresh when the current activity is a LogonActivity, or launch the
 * notifications launcher otherwise. It finishes itself right away in each case.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ApplicationLifeCycleManager;
import com.eldato.android.v2.activity.NotificationActivityV2;

public class NotificationActivity extends Activity {

	public static Class<?> intentClass() {
		return NotificationActivityV2.class;
	}
	
	private static String TAG = "ELDATO-MSG";
	
	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		
		// Requested before routing, so it happens on every path.
		AndroidApplicationProvider.requestNotificationsLauncher();
		
		Log.d(TAG, "(NotificationActivity) ApplicationLifeCycleManager.getTotalActivityCount(): "+ApplicationLifeCycleManager.getTotalActivityCount());
		Log.d(TAG, "(NotificationActivity) AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity(): "+getCurrentActivity());
		// A count of zero or an unknown current activity is treated as a cold start, which begins
		// at logon.
		if (ApplicationLifeCycleManager.getTotalActivityCount() == 0 || getCurrentActivity() == null) {
			Intent wIntent = new Intent(this, LogonActivity.intentClass());
			startActivity(wIntent);
		}
		else if (getCurrentActivity() instanceof LogonActivity) {
			AndroidApplicationProvider.getInstance().submitRefreshActivity();
		}
		else {
			AndroidApplicationProvider.getInstance().launchNotificaitonsLauncher();
		}
		// Finishing in every branch keeps this activity off the back stack.
		finish();
	}
	
	private Activity getCurrentActivity() {
		Activity wAnswer = null;
		// Guards both the provider instance and its current-activity holder before unwrapping.
		if (AndroidApplicationProvider.getInstance() != null && AndroidApplicationProvider.getInstance().getCurrentActivity() != null) {
			wAnswer = AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();
		}
		return wAnswer;
	}
	
}
