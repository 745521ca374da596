/* Stand-in for Firebase Cloud Messaging, FirebaseMessagingService: a plain Service whose onMessageReceived is handed each push message. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage pMessage) {
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		return null;
	}
}
