/*
 * Adds or overrides nothing, so it behaves exactly like CaptureSignatureActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.CaptureSignatureActivity;

public class CaptureSignatureActivityV2 extends CaptureSignatureActivity {

}
