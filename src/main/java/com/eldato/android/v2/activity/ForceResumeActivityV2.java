/*
 * Adds or overrides nothing, so it behaves exactly like ForceResumeActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ForceResumeActivity;

public class ForceResumeActivityV2 extends ForceResumeActivity {

}
