/*
 * Adds or overrides nothing, so it behaves exactly like CvSingleFragmentActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.CvSingleFragmentActivity;

public class CvSingleFragmentActivityV2 extends CvSingleFragmentActivity {

}
