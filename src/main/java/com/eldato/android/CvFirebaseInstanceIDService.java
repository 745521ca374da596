/*
 * Handles the platform's token refresh callback. It reads the current instance ID token and passes
 * it to sendRegistrationToServer. Only a fixed message is logged, never the token itself.
 */
package com.eldato.android;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class CvFirebaseInstanceIDService extends FirebaseInstanceIdService {
	
    private static final String TAG = "CvFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {
    }
}
