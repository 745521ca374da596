/*
 * Adds or overrides nothing, so it behaves exactly like LogonActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.LogonActivity;

public class LogonActivityV2 extends LogonActivity {

}
