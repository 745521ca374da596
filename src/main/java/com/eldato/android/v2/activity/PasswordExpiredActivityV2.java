/*
 * Adds or overrides nothing, so it behaves exactly like PasswordExpiredActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.PasswordExpiredActivity;

public class PasswordExpiredActivityV2 extends PasswordExpiredActivity {

}
