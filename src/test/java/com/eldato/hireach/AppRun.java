package com.eldato.hireach;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldato.android.EldatoPreferences;
import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.UiUtil;
import com.eldato.android.v2.activity.LogonActivityV2;

import soistub.SoiServer;

/**
 * Runs the app as its users start it: the server stand-in on a free local port, the host-path
 * setting pointed at it, the launcher activity, and each activity the app starts after it.
 */
public class AppRun {

    private final Set<Thread> fThreadsBefore = Thread.getAllStackTraces().keySet();
    public final SoiServer fServer = SoiServer.start(0);
    public final Context fContext = RuntimeEnvironment.getApplication();

    public AppRun() {
        // A device without a device manager answers an empty set of restrictions.
        shadowOf((RestrictionsManager) fContext.getSystemService(Context.RESTRICTIONS_SERVICE)).setApplicationRestrictions(new Bundle());
        // Each test is a new install in a new process: no preferences object of an earlier one.
        ReflectionHelpers.setStaticField(EldatoPreferences.class, "fInstance", null);
        android.preference.PreferenceManager.getDefaultSharedPreferences(fContext).edit()
            .putString(EldatoPreferences.HOST_PATH_PREF, fServer.getBaseUrl()).commit();
    }

    public LogonActivityV2 launch() {
        return Robolectric.buildActivity(LogonActivityV2.class).setup().get();
    }

    /**
     * Logs on from the launcher and returns the home screen. The first log-on of a fresh install
     * downloads the tenant's branding; the logon screen, resumed when that screen finishes, goes home.
     */
    public HomeActivity home(String pUser, String pPassword) {
        LogonActivityV2 wLogon = launch();
        logon(wLogon, pUser, pPassword);
        waitFor(next(BrandingDownloadActivity.class)::isFinishing);
        resume(wLogon);
        return next(HomeActivity.class);
    }

    /** Pauses and resumes the activity, as Android does when the activity started over it finishes. */
    public static void resume(Activity pActivity) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(pActivity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pActivity);
    }

    /** Types the user id and password and taps Logon. */
    public void logon(Activity pLogon, String pUser, String pPassword) {
        ((EditText) pLogon.findViewById(R.id.cUserId)).setText(pUser);
        ((EditText) pLogon.findViewById(R.id.cPassword)).setText(pPassword);
        pLogon.findViewById(R.id.cLogonButton).performClick();
    }

    /** Taps a view as a user would: the app takes no tap within 1.5 s of the one before (UiUtil.isAllowed). */
    public static void tap(View pView) {
        waitFor(() -> System.currentTimeMillis() - (long) ReflectionHelpers.getStaticField(UiUtil.class, "fLast") > 1500);
        pView.performClick();
    }

    /** Taps the home screen's launcher tile that shows the name. */
    public static void tapTile(HomeActivity pHome, String pName) {
        waitFor(() -> find(pHome.getWindow().getDecorView(), pName) != null);
        View wTile = find(pHome.getWindow().getDecorView(), pName);
        while (!wTile.hasOnClickListeners()) {
            wTile = (View) wTile.getParent();
        }
        tap(wTile);
    }

    /** The first view under pView that shows the text, or null. */
    public static View find(View pView, String pText) {
        if (pView instanceof TextView && pText.equals(((TextView) pView).getText().toString().trim())) {
            return pView;
        }
        for (int wI = 0; pView instanceof ViewGroup && wI < ((ViewGroup) pView).getChildCount(); wI++) {
            View wFound = find(((ViewGroup) pView).getChildAt(wI), pText);
            if (wFound != null) {
                return wFound;
            }
        }
        return null;
    }

    /** Waits until the app starts its next activity, checks its class, and starts it as Android would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T next(Class<T> pClass) {
        Intent[] wFound = new Intent[1];
        waitFor(() -> (wFound[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertTrue(wFound[0].getComponent().getClassName(), pClass.isAssignableFrom(classOf(wFound[0])));
        return (T) Robolectric.buildActivity(classOf(wFound[0]), wFound[0]).setup().get();
    }

    private static Class<? extends Activity> classOf(Intent pIntent) {
        try {
            return Class.forName(pIntent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds; the server calls run on the app's own threads. */
    public static void waitFor(BooleanSupplier pCondition) {
        long wEnd = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pCondition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > wEnd) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the app's calls in flight end, as before a process ends, then stops the server. */
    public void stop() {
        long wEnd = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < wEnd && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(wT -> wT.getName().startsWith("Thread-") && !fThreadsBefore.contains(wT))) {
            waitFor(() -> true);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fServer.stop();
    }
}
