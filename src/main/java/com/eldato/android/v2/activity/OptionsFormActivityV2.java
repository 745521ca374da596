/*
 * Adds or overrides nothing, so it behaves exactly like OptionsFormActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.OptionsFormActivity;

public class OptionsFormActivityV2 extends OptionsFormActivity {

}
