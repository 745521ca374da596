/*
 * Wraps android.util.Log so every message goes under the tag ELDATO or ELDATO-<suffix>, and Tracer
 * adds per-class debug lines that each instance can turn on or off.
 */
package com.eldato.android;

import android.util.Log;

/**
 * Helper for logging.
 */
public class CvLog {

	/**
	 * Decides on or off once, at construction: when GLOBAL_OVERRIDE is true every Tracer is active
	 * whatever pActive says, and later changes to the flag leave existing tracers as they are.
	 */
	public static class Tracer {
		private static boolean GLOBAL_OVERRIDE = false; // turn on for all tracers

		private String fOriginatingClass;
		private boolean fActive;

		public Tracer(Class<?> pClass, boolean pActive) {
			this.fOriginatingClass = pClass.getSimpleName();
			if (GLOBAL_OVERRIDE) {
				this.fActive = true;
			} else {
				this.fActive = pActive;
			}
		}

		@SuppressWarnings("boxing")
		public void trace(String pMethodID, String pContent) {
			if (this.fActive) {
				CvLog.d(this.fOriginatingClass + "." + pMethodID + " " + pContent);
			}
		}
	}

	private static final String TAG = "ELDATO";

	public static void d(String pText) {
		Log.d(TAG, pText);
	}

	/**
	 * The suffixed variants log under the tag "ELDATO-<suffix>", which keeps them apart from the
	 * plain "ELDATO" tag.
	 */
	public static void d(String pTagSuffix, String pText) {
		Log.d(TAG + "-" + pTagSuffix, pText);
	}

	public static void e(String pText) {
		Log.e(TAG, pText);
	}

	public static void e(String pTagSuffix, String pText) {
		Log.e(TAG + "-" + pTagSuffix, pText);
	}

	public static void i(String pText) {
		Log.i(TAG, pText);
	}

	public static void i(String pTagSuffix, String pText) {
		Log.i(TAG + "-" + pTagSuffix, pText);
	}

	public static void v(String pText) {
		Log.v(TAG, pText);
	}

	public static void v(String pTagSuffix, String pText) {
		Log.v(TAG + "-" + pTagSuffix, pText);
	}

	public static void w(String pText) {
		Log.w(TAG, pText);
	}

	public static void w(String pTagSuffix, String pText) {
		Log.w(TAG + "-" + pTagSuffix, pText);
	}

}
