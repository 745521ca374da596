/*
 * Adds or overrides nothing, so it behaves exactly like CvSimpleFragmentActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.CvSimpleFragmentActivity;

public class CvSimpleFragmentActivityV2 extends CvSimpleFragmentActivity {

}
