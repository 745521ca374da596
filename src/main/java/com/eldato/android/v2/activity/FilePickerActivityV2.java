/*
 * Adds or overrides nothing, so it behaves exactly like FilePickerActivity.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.FilePickerActivity;

public class FilePickerActivityV2 extends FilePickerActivity {

}
