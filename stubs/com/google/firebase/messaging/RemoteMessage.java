/* Stand-in for Firebase Cloud Messaging, RemoteMessage: a push message (sender, data map and an optional notification title/body), built by whoever delivers it. */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
	private final String fFrom;
	private final Map<String, String> fData;
	private final Notification fNotification;

	/**
	 * A message with neither title nor body carries no notification, i.e. it is data-only.
	 */
	public RemoteMessage(String pFrom, Map<String, String> pData, String pTitle, String pBody) {
		fFrom = pFrom;
		fData = pData;
		fNotification = (pTitle == null && pBody == null) ? null : new Notification();
	}

	public String getFrom() {
		return fFrom;
	}

	public Map<String, String> getData() {
		return fData;
	}

	public Notification getNotification() {
		return fNotification;
	}

	public static class Notification {
	}
}
