/*
 * Adds or overrides nothing, so it behaves exactly like HomeActivityLegacy.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.HomeActivityLegacy;

public class HomeActivityLegacyV2 extends HomeActivityLegacy {

}
