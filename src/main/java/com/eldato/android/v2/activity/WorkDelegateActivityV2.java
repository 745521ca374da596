/*
 * Adds or overrides nothing, so it behaves exactly like WorkDelegateActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.WorkDelegateActivity;

public class WorkDelegateActivityV2 extends WorkDelegateActivity {

}
