package com.eldato.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks the app's activities so other parts can tell whether any are alive and whether one is on
 * screen. The sets are shared, so registering several of these counts each activity once.
 */
public class ApplicationLifeCycleManager implements Application.ActivityLifecycleCallbacks {

	private static final Set<Activity> fAlive = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));
	private static final Set<Activity> fStarted = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<Activity, Boolean>()));

	public static int getTotalActivityCount() {
		return fAlive.size();
	}

	public static boolean isAppInForeground() {
		return !fStarted.isEmpty();
	}

	@Override
	public void onActivityCreated(Activity pActivity, Bundle pSavedInstanceState) {
		fAlive.add(pActivity);
	}

	@Override
	public void onActivityStarted(Activity pActivity) {
		// An activity created before this was registered is counted when it starts.
		fAlive.add(pActivity);
		fStarted.add(pActivity);
	}

	@Override
	public void onActivityResumed(Activity pActivity) {
		fAlive.add(pActivity);
		fStarted.add(pActivity);
	}

	@Override
	public void onActivityPaused(Activity pActivity) {
	}

	@Override
	public void onActivityStopped(Activity pActivity) {
		fStarted.remove(pActivity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity pActivity, Bundle pOutState) {
	}

	@Override
	public void onActivityDestroyed(Activity pActivity) {
		fAlive.remove(pActivity);
		fStarted.remove(pActivity);
	}
}
