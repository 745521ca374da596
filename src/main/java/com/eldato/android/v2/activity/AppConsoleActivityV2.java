/*
 * Adds or overrides nothing, so it behaves exactly like AppConsoleActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.AppConsoleActivity;

public class AppConsoleActivityV2 extends AppConsoleActivity {

}
