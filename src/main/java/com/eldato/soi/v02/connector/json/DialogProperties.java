/*
 * A string map of dialog properties, with helpers that read and write flag entries. A flag counts
 * as set only when its value is "true" in any letter case. The static methods accept any string
 * map, so callers need not hold a DialogProperties. The readers return false for a null map.
 */
package com.eldato.soi.v02.connector.json;

import java.util.HashMap;
import java.util.Map;

public class DialogProperties extends HashMap<String, String>
{
	private static final long serialVersionUID = 1L;

	private static final String DP_DESTROYED = "destroyed";
	private static final String DP_FOLLOWUP_ACTION = "followupAction";
	private static final String DP_REQUEST_DESTROY = "requestDestroy";

	public static boolean isDestroyed(Map<String, String> pProperties)
	{
		boolean wAnswer = false;
		if (pProperties != null)
		{
			String wTest = pProperties.get(DP_DESTROYED);
			// simply existing would be fine, but verify the value
			wAnswer = wTest != null && wTest.toUpperCase().equals("TRUE");
		}
		return wAnswer;
	}

	/**
	 * The map must not be null, and any existing value for the key is replaced.
	 */
	public static void setDestroyed(Map<String, String> pProperties)
	{
		pProperties.put(DP_DESTROYED, "true");
	}

	public static void setFollowupAction(Map<String, String> pProperties, String pActionId)
	{
		pProperties.put(DP_FOLLOWUP_ACTION, pActionId);
	}

	public static boolean isRequestDestroy(Map<String, String> pProperties)
	{
		boolean wAnswer = false;
		if (pProperties != null)
		{
			String wTest = pProperties.get(DP_REQUEST_DESTROY);
			// simply existing would be fine, but verify the value
			wAnswer = wTest != null && wTest.toUpperCase().equals("TRUE");
		}
		return wAnswer;
	}

	public boolean isGlobalRefresh()
	{
		String wD = get("globalRefresh");
		// The instanceof test also rejects null, so a missing key reads as false; e.g. "True"
		// gives true and "yes" gives false.
		return (wD instanceof String && wD.toUpperCase().equals("TRUE"));
	}

	public boolean isLocalRefresh()
	{
		String wD = get("localRefresh");
		return (wD instanceof String && wD.toUpperCase().equals("TRUE"));
	}
}
