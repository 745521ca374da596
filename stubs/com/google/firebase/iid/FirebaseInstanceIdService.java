/* Stand-in for Firebase Instance ID, FirebaseInstanceIdService: a plain Service whose onTokenRefresh is called when the token changes. */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		return null;
	}
}
