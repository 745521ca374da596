/*
 * Adds or overrides nothing, so it behaves exactly like PreferencesActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.PreferencesActivity;

public class PreferencesActivityV2 extends PreferencesActivity {

}
