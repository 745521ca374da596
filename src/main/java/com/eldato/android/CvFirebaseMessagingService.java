/*
 * Receives push messages and handles only data-only ones. A title or body in the data becomes a
 * system notification that opens the notification activity. A badge value updates the stored
 * notification count, and the UI is refreshed when the count crosses zero. The count is cached in
 * a static field and backed by the app preferences, and the bell menu icon is chosen from it.
 */
package com.eldato.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.MenuItem;

import com.eldato.android.activity.NotificationActivity;
import com.eldato.android.library.v2.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class CvFirebaseMessagingService extends FirebaseMessagingService {
	
    /** Tag used on log messages. */
    public static final String TAG = "ELDATO-MSG";

    private static long fLastPush = 0;
    
    /**
     * Null until first read; after that it mirrors the value stored in preferences.
     */
    private static Integer _notificationCount = null;
    
    /**
     * Loads the count from preferences on the first call only. Later calls return the cached
     * value, so preferences must be changed only through setNotificationCount.
     */
    public static int getNotificationCount(Context pContext) {
    	if (_notificationCount==null) {
    		EldatoPreferences wCP = EldatoPreferences.getInstance(pContext);
    		_notificationCount = wCP.getNotificationCount();
    	}
    	return _notificationCount;
    }
    
    /**
     * Updates the cache and preferences together, so the two never disagree.
     */
    public static void setNotificationCount(int pCount, Context pContext) {
    	_notificationCount = pCount;
    	EldatoPreferences wCP = EldatoPreferences.getInstance(pContext);
    	wCP.setNotificationCount(_notificationCount);
    }
    /**
     * An empty bell is shown for a count of zero, and a filled bell for any other count.
     */
    public static void setMenuIcon(Context pContext, MenuItem pMenuItem) {
    	if (pMenuItem!=null) {
    		if (getNotificationCount(pContext)==0) 
    		    pMenuItem.setIcon(pContext.getResources().getDrawable(R.drawable.bell_48));
    		else
    			pMenuItem.setIcon(pContext.getResources().getDrawable(R.drawable.bell_filled_48));
    	}
    }
    
    private static final String KEY_BADGE = "badge";
    private static final String KEY_TITLE = "title";
    private static final String KEY_BODY = "text";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "(CvFirebaseMessagingService) From: " + remoteMessage.getFrom());

        // Messages that carry a notification payload are skipped entirely here.
        if (remoteMessage.getNotification() == null && remoteMessage.getData() != null) {
            Log.d(TAG, "(CvFirebaseMessagingService) Data Content: " + formatData(remoteMessage.getData()));
            
            String wTitle = remoteMessage.getData().get(KEY_TITLE);
            String wBody = remoteMessage.getData().get(KEY_BODY);
            // Either field alone is enough. A missing title falls back to a default in
            // sendNotification.
            if (wTitle != null || wBody != null) {
            	sendNotification(wTitle, wBody);
            }
            
            // get the updated badge count.  if it changes to or from zero then refresh the activity
            if (remoteMessage.getData().containsKey(KEY_BADGE)) {
            	// If the badge value is missing or not numeric, this throws, and the stored count
            	// is left unchanged.
            	int wNewCount = Integer.parseInt(remoteMessage.getData().get(KEY_BADGE));
            	int wExistingCount = getNotificationCount(getApplicationContext());
            	// For example, a count going 3 to 0 or 0 to 2 refreshes the UI. A count going 3 to
            	// 5, or staying at 0, does not.
            	if ((wNewCount==0||wExistingCount==0)&&wNewCount!=wExistingCount) {
            		// make sure the ui reflects the proper notification count
            		if (ApplicationLifeCycleManager.isAppInForeground()) {
            			AndroidApplicationProvider.submitRefreshActivity();
            		}
            	}
            	Log.d(TAG, "(CvFirebaseMessagingService) New notification count set: " + wNewCount);
            	// Saved after the comparison, which needs the old count.
            	setNotificationCount(wNewCount, getApplicationContext());
     	
            }
        }
    }

    /**
     * Used only for the debug log, one "key: value" line per entry.
     */
    private String formatData(Map<String, String> pMap) {
    	StringBuilder wSB = new StringBuilder();
    	for (String wKey: pMap.keySet()) {
    		wSB.append(wKey).append(": ").append(pMap.get(wKey)).append("\n");
    	}
    	return wSB.toString();
    }
    
    private Uri getSoundUri() {
    	return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
    
    private Uri getSoundUriPushIt() {
		int wSoundBite;
		if (System.currentTimeMillis() - fLastPush > 60000) {
			fLastPush = System.currentTimeMillis();
			wSoundBite = R.raw.notification_pushit_1;
		}
		else {
			wSoundBite = R.raw.notification_pushit_2;
		}
		return Uri.parse("android.resource://" + getPackageName() + "/" + wSoundBite);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param pTitle FCM message title received.
     * @param pBody FCM message body received.
     */
    private void sendNotification(String pTitle, String pBody) {
        Intent intent = new Intent(this, NotificationActivity.intentClass());
        // Launches the activity in a fresh task and clears any existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Log.d(TAG, "(CvFirebaseMessagingService) Sending notification.  PendingIntent class: " + (pendingIntent==null ? "null" : pendingIntent.getClass().getName()));
        
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.bell_48)
                .setContentTitle(pTitle==null ? "Eldato" : pTitle)
                .setContentText(pBody)
                .setAutoCancel(true)
                .setSound(getSoundUri())
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed ID means each new notification replaces the one before it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
