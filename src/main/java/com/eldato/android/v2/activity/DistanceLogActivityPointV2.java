/*
 * Adds or overrides nothing, so it behaves exactly like DistanceLogActivityPoint.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.DistanceLogActivityPoint;

public class DistanceLogActivityPointV2 extends DistanceLogActivityPoint {

}
