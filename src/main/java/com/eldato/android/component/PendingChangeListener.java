/*
 * A single no-argument callback telling the listener that pending-change activity happened.
 */
package com.eldato.android.component;

public interface PendingChangeListener {
	void onPendingChangeActivity();
}
