/*
 * Adds or overrides nothing, so it behaves exactly like HomeActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.HomeActivity;

public class HomeActivityV2 extends HomeActivity {

}
