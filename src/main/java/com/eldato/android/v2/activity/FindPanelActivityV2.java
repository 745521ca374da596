/*
 * Adds or overrides nothing, so it behaves exactly like FindPanelActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.FindPanelActivity;

public class FindPanelActivityV2 extends FindPanelActivity {

}
