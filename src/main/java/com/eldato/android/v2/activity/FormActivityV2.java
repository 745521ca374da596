/*
 * Adds or overrides nothing, so it behaves exactly like FormActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.FormActivity;

public class FormActivityV2 extends FormActivity {

}
