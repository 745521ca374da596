/*
 * Adds or overrides nothing, so it behaves exactly like GeoLocationPanelActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.GeoLocationPanelActivity;

public class GeoLocationPanelActivityV2 extends GeoLocationPanelActivity {

}
