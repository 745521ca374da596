/*
 * Adds or overrides nothing, so it behaves exactly like BarcodeScanPanelActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.BarcodeScanPanelActivity;

public class BarcodeScanPanelActivityV2 extends BarcodeScanPanelActivity {

}
