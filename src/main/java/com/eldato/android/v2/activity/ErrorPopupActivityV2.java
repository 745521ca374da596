/*
 * Adds or overrides nothing, so it behaves exactly like ErrorPopupActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ErrorPopupActivity;

public class ErrorPopupActivityV2 extends ErrorPopupActivity {

}
