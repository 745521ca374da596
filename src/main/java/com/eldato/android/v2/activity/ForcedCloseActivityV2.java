/*
 * Adds or overrides nothing, so it behaves exactly like ForcedCloseActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ForcedCloseActivity;

public class ForcedCloseActivityV2 extends ForcedCloseActivity {

}
