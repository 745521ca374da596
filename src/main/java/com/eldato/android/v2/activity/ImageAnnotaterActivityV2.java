/*
 * Adds or overrides nothing, so it behaves exactly like ImageAnnotaterActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ImageAnnotaterActivity;

public class ImageAnnotaterActivityV2 extends ImageAnnotaterActivity {

}
