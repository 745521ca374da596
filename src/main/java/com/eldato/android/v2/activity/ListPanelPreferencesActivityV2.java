/*
 * Adds or overrides nothing, so it behaves exactly like ListPanelPreferencesActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ListPanelPreferencesActivity;

public class ListPanelPreferencesActivityV2 extends ListPanelPreferencesActivity {

}
