/*
 * Adds or overrides nothing, so it behaves exactly like DocumentFileActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.DocumentFileActivity;

public class DocumentFileActivityV2 extends DocumentFileActivity {

}
