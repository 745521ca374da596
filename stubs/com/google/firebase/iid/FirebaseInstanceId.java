/* Stand-in for Firebase Instance ID, FirebaseInstanceId: hands out this install's push token, made once per process (no Firebase servers here). */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static FirebaseInstanceId fInstance;
	private final String fToken = UUID.randomUUID().toString();

	private FirebaseInstanceId() {
	}

	public static synchronized FirebaseInstanceId getInstance() {
		if (fInstance == null) {
			fInstance = new FirebaseInstanceId();
		}
		return fInstance;
	}

	public String getToken() {
		return fToken;
	}
}
