package com.eldato.android;

import android.view.View;

public class ViewUtils {

	/**
	 * An id no other generated view id has; the platform keeps ids clear of aapt's.
	 */
	public static int generateViewId() {
		return View.generateViewId();
	}

	/**
	 * Names one object for trace output, e.g. "@1b6d3586"; null gives "@null".
	 */
	public static String getIdentityID(Object pObject) {
		return "@" + ((pObject == null) ? "null" : Integer.toHexString(System.identityHashCode(pObject)));
	}
}
