package com.eldato.android.activity;

import android.os.Bundle;
import android.os.Handler;

import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.ForcedCloseActivityV2;

/** Displayed when a session is forced closed.
 */
public class ForcedCloseActivity extends CvActivity {
    public static Class<?> intentClass() { return ForcedCloseActivityV2.class; }

    final Handler fHandler = new Handler();

    @Override
    public void handleSessionNotFound() {
        getUtil().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forced_closed);
        // The message stays on screen until the started thread destroys the application and
        // finishes the activity two seconds later.
        delayAndClose();
    }

    protected void delayAndClose() {
        final Runnable wDestroyRunnable = new Runnable() {
            @Override
            public void run() {
                getAndroidApplicationProvider().destroy();
                getUtil().finish();
            }
        };
        // After 2 seconds, destroy the whole application.
        Thread wT = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000l);
                }
                catch(InterruptedException wE) {
                    wE.printStackTrace();
                }
                finally {
                    // Posting through fHandler runs destroy on the thread that built this
                    // activity, not on the sleeping thread; finally posts it even if the sleep is
                    // interrupted.
                    fHandler.post(wDestroyRunnable);
                }
            }
        };
        wT.start();
    }
}
