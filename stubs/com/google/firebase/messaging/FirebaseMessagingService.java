/* Stand-in for Firebase Cloud Messaging, FirebaseMessagingService: a plain Service whose onMessageReceived is handed each push message. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage pMessage) {
	}

	/** Delivers the push message the intent carries: its extras are the data, extra "from" the sender. */
	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		Map<String, String> wData = new HashMap<String, String>();
		Bundle wExtras = pIntent == null ? null : pIntent.getExtras();
		if (wExtras != null) {
			for (String wKey : wExtras.keySet()) {
				wData.put(wKey, String.valueOf(wExtras.get(wKey)));
			}
		}
		String wFrom = wData.remove("from");
		onMessageReceived(new RemoteMessage(wFrom, wData, null, null));
		stopSelf(pStartId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		return null;
	}
}
