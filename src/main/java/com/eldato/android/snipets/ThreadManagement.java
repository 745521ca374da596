package com.eldato.android.snipets;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shows how to update the UI from a background thread. The no-argument Handler binds to the looper
 * of the thread that creates the activity, which is the UI thread.
 */
public class ThreadManagement extends Activity {
    
    // Need handler for callbacks to the UI thread
    final Handler mHandler = new Handler();

    // Create runnable for posting
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            updateResultsInUi();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    protected void startLongRunningOperation() {

        // Post the UI update from a background thread
        Thread t = new Thread() {
            public void run() {
                // post only queues mUpdateResults; it runs later on the handler's thread, not on
                // t.
                mHandler.post(mUpdateResults);
            }
        };
        t.start();
    }

    // Runs on the UI thread via mHandler
    private void updateResultsInUi() {
    }
}
