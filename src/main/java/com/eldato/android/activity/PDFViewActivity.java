/*
 * Activity that adds nothing to Activity.
 */
package com.eldato.android.activity;

import android.app.Activity;

public class PDFViewActivity extends Activity{

}
