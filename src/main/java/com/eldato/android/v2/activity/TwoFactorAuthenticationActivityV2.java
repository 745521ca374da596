/*
 * Adds or overrides nothing, so it behaves exactly like TwoFactorAuthenticationActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.TwoFactorAuthenticationActivity;

public class TwoFactorAuthenticationActivityV2  extends TwoFactorAuthenticationActivity {

}
