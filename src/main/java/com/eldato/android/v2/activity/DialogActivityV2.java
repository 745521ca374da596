/*
 * Despite its name, it extends TabbedDialogActivity and adds or overrides nothing.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.TabbedDialogActivity;

public class DialogActivityV2 extends TabbedDialogActivity {

}
