package com.eldato.android.v2.activity;

import com.eldato.android.activity.LogonActivityWeb;

/**
 * Adds no members and behaves exactly like LogonActivityWeb under another name.
 */
public class LogonActivityWebV2 extends LogonActivityWeb {

}
