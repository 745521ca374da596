/*
 * Adds or overrides nothing, so it behaves exactly like BrandingDownloadActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.BrandingDownloadActivity;

public class BrandingDownloadActivityV2 extends BrandingDownloadActivity {

}
