/*
 * Runs the app once from launch to the first screen after log-on and shows each screen on the way.
 * After logging on, nextScreen polls until Robolectric records a started activity or a
 * non-progress dialog is showing. If the next screen is the branding download, the run waits for
 * it to finish, resumes the logon screen, captures it and polls again. The last screen is captured
 * whether it is a dialog or an activity. NATIVE graphics mode makes draw produce real pixels for
 * the PNG files.
 */
package com.eldato.hireach;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.eldato.android.activity.BrandingDownloadActivity;

/**
 * The start (README): the app from its launcher against the server stand-in, logged on as
 * -Duser/-Dpassword. Prints what each screen shows and writes target/logon.png,
 * target/branded-logon.png (first log-on of an install) and target/after-logon.png. An example
 * run, not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun wApp = new AppRun();
        try {
            Activity wLogon = wApp.launch();
            show("Logon screen", wLogon.getWindow().getDecorView(), "logon");
            wApp.logon(wLogon, System.getProperty("user", "anna"), System.getProperty("password", "secret"));
            Object wNext = nextScreen();
            if (wNext instanceof BrandingDownloadActivity) {
                AppRun.waitFor(((Activity) wNext)::isFinishing);
                // Android resumes the logon screen: it shows the downloaded branding, then goes home by itself.
                AppRun.resume(wLogon);
                show("Logon screen with the tenant's branding", wLogon.getWindow().getDecorView(), "branded-logon");
                wNext = nextScreen();
            }
            if (wNext instanceof Dialog) {
                show("After logon: a dialog", ((Dialog) wNext).getWindow().getDecorView(), "after-logon");
            } else {
                show("After logon (" + wNext.getClass().getSimpleName() + ")", ((Activity) wNext).getWindow().getDecorView(), "after-logon");
            }
        } finally {
            // Stopping in finally releases the app even when log-on or a capture throws.
            wApp.stop();
        }
    }

    /** The next activity the app starts, or the dialog it shows. */
    private static Object nextScreen() {
        // A one-element array lets the lambda store the intent it finds, since captured locals
        // must be effectively final.
        Intent[] wIntent = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started activity is seen
        // once; a ProgressDialog is skipped so a wait spinner does not count as the next screen,
        // and a dialog already dismissed does not count either.
        AppRun.waitFor(() -> (wIntent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
            || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        if (wIntent[0] == null) {
            return ShadowDialog.getLatestDialog();
        }
        try {
            // Robolectric only records started intents, so the activity is built from the intent's
            // component class and taken through setup here.
            Class<? extends Activity> wClass = Class.forName(wIntent[0].getComponent().getClassName()).asSubclass(Activity.class);
            Activity wActivity = Robolectric.buildActivity(wClass, wIntent[0]).setup().get();
            AppRun.waitFor(() -> true);
            return wActivity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(String pTitle, View wRoot, String pFile) throws Exception {
        System.out.println("== " + pTitle);
        printTexts(wRoot);
        // createBitmap rejects a zero width or height, so a view that was never laid out still
        // yields a 1x1 image.
        Bitmap wBitmap = Bitmap.createBitmap(Math.max(1, wRoot.getWidth()), Math.max(1, wRoot.getHeight()), Bitmap.Config.ARGB_8888);
        wRoot.draw(new Canvas(wBitmap));
        // The target directory must already exist, or opening the file fails.
        try (FileOutputStream wOut = new FileOutputStream("target/" + pFile + ".png")) {
            wBitmap.compress(Bitmap.CompressFormat.PNG, 100, wOut);
        }
    }

    private static void printTexts(View pView) {
        // A view that is not visible is skipped together with all of its children.
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView && ((TextView) pView).getText().length() > 0) {
            System.out.println("  " + ((TextView) pView).getText());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                printTexts(((ViewGroup) pView).getChildAt(i));
            }
        }
    }
}
