/*
 * Adds or overrides nothing, so it behaves exactly like DistanceLogActivityCustom.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.DistanceLogActivityCustom;

public class DistanceLogActivityCustomV2 extends DistanceLogActivityCustom {

}
