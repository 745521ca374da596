/*
 * Robolectric tests that start the app from outside its own launcher: push messages handled by the
 * messaging service, a delegated-task screen opened with a launcher index, and the diagnostics
 * console opened by tapping the home logo. Each test drives one AppRun, stepping with next through
 * the activities the app starts in turn, and stops it afterwards. The @Before method resets static
 * state that lives across tests in one JVM, so a provider, live activities or a badge count from
 * one test cannot change the next. Private helpers at the end post pushes, read the bell icon, set
 * the diagnostics preference, tap views and menu items, and collect console rows.
 */
package com.eldato.hireach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ApplicationLifeCycleManager;
import com.eldato.android.CvFirebaseMessagingService;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.activity.AppConsoleActivity;
import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.ForceResumeActivity;
import com.eldato.android.activity.FormActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.activity.NotificationActivity;
import com.eldato.android.fragment.ACLogFragment;
import com.eldato.android.fragment.ACStackTraceFragment;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.eldato.android.v2.activity.WorkDelegateActivityV2;

@RunWith(RobolectricTestRunner.class)
public class OutsideStartTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own AppRun.
     */
    private final AppRun fApp = new AppRun();

    /** Each test starts the app in a new process: no provider, activities or cached badge count of an earlier one. */
    @Before
    public void newProcess() {
        // On the first test there is no provider yet and getInstance answers null, so only a
        // leftover one is destroyed.
        if (AndroidApplicationProvider.getInstance() != null) {
            AndroidApplicationProvider.getInstance().destroy();
        }
        // The two sets are cleared in place, not replaced, since the lifecycle manager keeps
        // references to these same set objects.
        ReflectionHelpers.setStaticField(CvFirebaseMessagingService.class, "_notificationCount", null);
        ((Set<?>) ReflectionHelpers.getStaticField(ApplicationLifeCycleManager.class, "fAlive")).clear();
        ((Set<?>) ReflectionHelpers.getStaticField(ApplicationLifeCycleManager.class, "fStarted")).clear();
    }

    @After
    public void tearDown() {
        // As an @After method this runs whether the test passed or failed, so a failed test still
        // does not leave its run behind.
        fApp.stop();
    }

    // ------------------------------------------------------------------ push notifications

    @Test
    public void pushWhileLoggedOnShowsBellAndTapOpensNotifications() throws Exception {
        // A push with title and text posts a notification; the badge value 3 is the count the bell
        // reflects.
        HomeActivity wHome = fApp.home("anna", "secret");
        Notification wNote = push("title", "Visit moved", "text", "Alpine Bakery now at 10:00", "badge", "3");
        assertEquals("Visit moved", shadowOf(wNote).getContentTitle());
        assertEquals("Alpine Bakery now at 10:00", shadowOf(wNote).getContentText());
        // Because the app is in front, the push also starts ForceResumeActivity; the bell changes
        // only once home is resumed.
        fApp.next(ForceResumeActivity.class);
        assertEquals(R.drawable.bell_filled_48, bellAfterResume(wHome));
        // Sending the content intent does what a tap on the notification does.
        wNote.contentIntent.send();
        fApp.next(NotificationActivity.class);
        assertEquals("Upcoming visits", fApp.next(FormActivity.class).getTitle().toString());
    }

    @Test
    public void pushWhileAppNotRunningTapLogsOnThenOpensNotifications() throws Exception {
        // No logon has happened in this process, so the tap leads through NotificationActivity to
        // the logon screen first.
        push("title", "Visit moved", "badge", "1").contentIntent.send();
        fApp.next(NotificationActivity.class);
        LogonActivityV2 wLogon = fApp.next(LogonActivityV2.class);
        fApp.logon(wLogon, "anna", "secret");
        BrandingDownloadActivity wBranding = fApp.next(BrandingDownloadActivity.class);
        // The first logon downloads the branding; the logon screen is resumed by hand once that
        // screen finishes, as Android would when it closes, and only then goes on to home and the
        // notifications form.
        AppRun.waitFor(wBranding::isFinishing);
        AppRun.resume(wLogon);
        fApp.next(HomeActivity.class);
        assertEquals("Upcoming visits", fApp.next(FormActivity.class).getTitle().toString());
    }

    @Test
    public void badgeCountIsStoredAndRefreshesTheScreenOnlyWhenCrossingZero() {
        // bell_48 is the icon for a count of zero, filled bell for a count above it.
        HomeActivity wHome = fApp.home("anna", "secret");
        assertEquals(R.drawable.bell_48, bellAfterResume(wHome));
        // A badge without title or text posts no notification.
        assertNull(push("badge", "2"));
        assertEquals(2, EldatoPreferences.getInstance(fApp.fContext).getNotificationCount());
        // The count went from 0 to 2, so the screen is refreshed through ForceResumeActivity.
        fApp.next(ForceResumeActivity.class);
        push("badge", "5");
        assertEquals(5, EldatoPreferences.getInstance(fApp.fContext).getNotificationCount());
        // From 2 to 5 the count stays above zero, so no activity is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        push("badge", "0");
        // From 5 to 0 it crosses zero again, so another refresh starts and the bell goes back to
        // empty.
        fApp.next(ForceResumeActivity.class);
        assertEquals(R.drawable.bell_48, bellAfterResume(wHome));
    }

    // ------------------------------------------------------------------ delegated task

    @Test
    public void delegatedTaskLogsOnThenOpensItsForm() {
        // Index 2 chooses the task; with no session yet the delegate first sends the user to
        // logon.
        ActivityController<WorkDelegateActivityV2> wDelegate = Robolectric.buildActivity(WorkDelegateActivityV2.class,
            new Intent().putExtra("launcherIndex", 2)).setup();
        LogonActivityV2 wLogon = fApp.next(LogonActivityV2.class);
        fApp.logon(wLogon, "anna", "secret");
        AppRun.waitFor(wLogon::isFinishing);
        // Logon finishes with RESULT_OK so the waiting delegate knows the session exists.
        assertEquals(Activity.RESULT_OK, shadowOf(wLogon).getResultCode());
        // Pausing and resuming the delegate stands for returning to it after logon closes; on
        // resume it opens the form for index 2.
        wDelegate.pause().resume();
        assertEquals("Visit calendar", fApp.next(FormActivity.class).getTitle().toString());
    }

    @Test
    public void delegatedTaskWithASessionSkipsLogon() {
        fApp.home("anna", "secret");
        // Home was reached first, so a session exists and index 0 opens its form with no logon
        // screen.
        Robolectric.buildActivity(WorkDelegateActivityV2.class, new Intent().putExtra("launcherIndex", 0)).setup();
        assertEquals("Customers", fApp.next(FormActivity.class).getTitle().toString());
    }

    // ------------------------------------------------------------------ diagnostics console

    @Test
    public void tripleTapOnLogoOpensConsoleWithCallLogAndErrors() {
        // Diagnostics must be on before the failed logon so its error is recorded for the console.
        diagnostics(true);
        LogonActivityV2 wFailed = fApp.launch();
        fApp.logon(wFailed, "anna", "wrong");
        // Waiting for the error dialog makes sure the refusal has been handled before logging on
        // again.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        HomeActivity wHome = fApp.home("anna", "secret");
        tapLogo(wHome, 3);
        AppConsoleActivity wConsole = fApp.next(AppConsoleActivity.class);
        // The log page lists server calls and the stack-trace page the earlier logon error.
        assertTrue(rows(wConsole, ACLogFragment.class).contains("getApplicationWindowDef"));
        assertTrue(rows(wConsole, ACStackTraceFragment.class).contains("Invalid user id or password"));

        tap(wConsole, "Filter Log");
        AlertDialog wFilter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(wFilter).getView()).setText("getApplicationWindowDef");
        wFilter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is true at once, used only as a step between the click and reading the
        // rows.
        AppRun.waitFor(() -> true);
        String wFiltered = rows(wConsole, ACLogFragment.class);
        assertTrue(wFiltered.contains("  getApplicationWindowDef  ("));
        // Counts occurrences by splitting: text holding "Round trip" once splits into two parts, 2
        // - 1 = 1.
        assertEquals(1, wFiltered.split("Round trip").length - 1);
        tap(wConsole, "Filter Log");
        wFilter = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(wFilter).getView()).setText(" getApplicationWindowDef");
        wFilter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> true);
        assertEquals(wFiltered, rows(wConsole, ACLogFragment.class));

        tap(wConsole, "Email");
        // Email starts an ACTION_SEND whose text carries the log entries.
        Intent wMail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, wMail.getAction());
        assertTrue(wMail.getStringExtra(Intent.EXTRA_TEXT).contains("getApplicationWindowDef"));

        tap(wConsole, "Clear Log");
        // After clearing, the page shows a single placeholder row.
        assertEquals("No Log Entries to display", rows(wConsole, ACLogFragment.class).trim());
    }

    @Test
    public void consoleOpensOnlyOnThreeTapsWithinASecondWithDiagnosticsOn() throws InterruptedException {
        // With the diagnostics preference not set, three quick taps start nothing.
        tapLogo(fApp.home("anna", "secret"), 3);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        diagnostics(true);
        LogonActivityV2 wLogon = fApp.launch();
        fApp.logon(wLogon, "anna", "secret");
        HomeActivity wHome = fApp.next(HomeActivity.class);
        // Two taps, a pause of over a second, two more: no three taps fall within one second, so
        // no console.
        tapLogo(wHome, 2);
        Thread.sleep(1100);
        tapLogo(wHome, 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // This tap and the two just before it fall within a second, making three, so the console
        // opens.
        tapLogo(wHome, 1);
        fApp.next(AppConsoleActivity.class);
    }

    // ------------------------------------------------------------------ shared steps

    /** The push service hands the app a message with this data; answers the notification it posted, if any. */
    private Notification push(String... pData) {
        // This action and the "from" extra are what the Firebase messaging service reads when a
        // message arrives.
        Intent wIntent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "push-test");
        // Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int wI = 0; wI < pData.length; wI += 2) {
            wIntent.putExtra(pData[wI], pData[wI + 1]);
        }
        // A full service life for one message: create, one start command, destroy.
        Robolectric.buildService(CvFirebaseMessagingService.class, wIntent).create().startCommand(0, 1).destroy();
        NotificationManager wNM = (NotificationManager) fApp.fContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification posted with id 0, or null when the message posted none.
        return shadowOf(wNM).getNotification(0);
    }

    /** The home screen comes to the front again; answers the icon of its notifications bell. */
    private static int bellAfterResume(HomeActivity pHome) {
        // Calls onResume directly rather than through an activity controller, so only the resume
        // step runs; item 0 of the options menu is the bell.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(pHome);
        MenuItem wBell = shadowOf(pHome).getOptionsMenu().getItem(0);
        // The resource id the icon drawable was made from, comparable with R.drawable values.
        return shadowOf(wBell.getIcon()).getCreatedFromResId();
    }

    private void diagnostics(boolean pOn) {
        // commit writes at once, so the value is in place before the next step reads it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(fApp.fContext).edit()
            .putBoolean(EldatoPreferences.DIAGNOSTICS_PREF, pOn).commit();
    }

    private static void tapLogo(HomeActivity pHome, int pTimes) {
        for (int wI = 0; wI < pTimes; wI++) {
            pHome.findViewById(R.id.cTopLogoImage).performClick();
        }
        AppRun.waitFor(() -> true);
    }

    /** Taps a console menu item as shown for the current page. */
    private static void tap(Activity pActivity, String pTitle) {
        Menu wMenu = shadowOf(pActivity).getOptionsMenu();
        // Preparing the menu first makes visibility match the page now shown, so hidden items on
        // other pages are skipped.
        pActivity.onPrepareOptionsMenu(wMenu);
        for (int wI = 0; wI < wMenu.size(); wI++) {
            if (pTitle.equals(wMenu.getItem(wI).getTitle().toString()) && wMenu.getItem(wI).isVisible()) {
                // Invoking the item runs its click handling as a tap would; every visible item
                // with that title is invoked.
                ReflectionHelpers.callInstanceMethod(wMenu.getItem(wI), "invoke");
            }
        }
        AppRun.waitFor(() -> true);
    }

    /** The text of the rows the console page of this class shows. */
    private static String rows(AppConsoleActivity pConsole, Class<? extends Fragment> pPage) {
        StringBuilder wAnswer = new StringBuilder();
        // Rows of all fragments of the class are joined, each ending in a newline; with no such
        // fragment the answer is empty.
        for (Fragment wF : pConsole.getSupportFragmentManager().getFragments()) {
            if (pPage.isInstance(wF)) {
                ListView wList = (ListView) wF.getView();
                ListAdapter wA = wList.getAdapter();
                for (int wI = 0; wI < wA.getCount(); wI++) {
                    // Each row view is built anew by the adapter and must be a TextView.
                    wAnswer.append(((TextView) wA.getView(wI, null, wList)).getText()).append('\n');
                }
            }
        }
        return wAnswer.toString();
    }
}
