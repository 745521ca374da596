/*
 * Adds or overrides nothing, so it behaves exactly like PDFViewActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.PDFViewActivity;

public class PDFViewActivityV2 extends PDFViewActivity {

}
