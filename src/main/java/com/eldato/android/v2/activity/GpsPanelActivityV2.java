/*
 * Adds or overrides nothing, so it behaves exactly like GpsPanelActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.GpsPanelActivity;

public class GpsPanelActivityV2 extends GpsPanelActivity {

}
