/*
 * Adds or overrides nothing, so it behaves exactly like DocumentImageActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.DocumentImageActivity;

public class DocumentImageActivityV2 extends DocumentImageActivity {

}
