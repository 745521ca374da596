package com.eldato.android;

import android.content.Context;

/**
 * Crash reporting set-up. The reporting SDK is not part of this build, so the ids it would be
 * started with are only logged.
 */
public class CrittercismUtil {

	/**
	 * The app carries no id of its own; null means reporting stays off until a tenant names one.
	 */
	public static String getDefaultCrittercismId() {
		return null;
	}

	public static void initWith(Context pContext, String pAppId) {
		initWith(pContext, pAppId, null, null);
	}

	public static void initWith(Context pContext, String pAppId, String pUserId, String pTenantId) {
		CvLog.i("CrittercismUtil", "crash reporting id: " + pAppId + ", user: " + pUserId + ", tenant: " + pTenantId);
	}
}
