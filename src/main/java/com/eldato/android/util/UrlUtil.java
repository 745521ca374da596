package com.eldato.android.util;

/**
 * Utilities for URL Encoding.   Spaces are encoded as "%20" rather than "+".
 */
public class UrlUtil {

	/**
	 * @return pURL where all spaces replaced with %20 encoding.
	 */
	public static String prepSpaces(String pURL) {
		// Only spaces change. Null is returned as null and existing % sequences are left alone.
		String wAnswer = pURL;
		if (wAnswer != null) {
			wAnswer = wAnswer.replace(" ", "%20");
		}
		return wAnswer;
	}

}
