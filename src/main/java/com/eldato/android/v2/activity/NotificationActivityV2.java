/*
 * Adds or overrides nothing, so it behaves exactly like NotificationActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.NotificationActivity;

public class NotificationActivityV2 extends NotificationActivity {

}
