/*
 * Drives the app's logon screen under Robolectric against the SoiServer held by fApp, and checks
 * where each path leads: home screen, error alerts, tenant prompt, settings, saved password,
 * branding download, logoff, lost session and forced close. Each test builds activities through
 * fApp or Robolectric and acts on their views. It then follows the activities the app starts with
 * fApp.next or skipTo, and uses AppRun.waitFor wherever the app works in the background. The
 * private helpers read the session handle held by Application, answer the latest alert, tap a view
 * found by its text and gather the views of one class from a view tree.
 */
package com.eldato.hireach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.BrandingLauncherCache;
import com.eldato.android.BrandingLoginCache;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.ForcedCloseActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.ErrorPopupActivityV2;
import com.eldato.android.v2.activity.ForceResumeActivityV2;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.selnero.java.client.Application;
import com.telmeria.challenge.HChallengeEnterPasswordActivity;

import soistub.SoiData;
import soistub.SoiServer;

@RunWith(RobolectricTestRunner.class)
public class LogonTest {

    /**
     * One AppRun per test instance. Its fServer answers the logons and its fContext reaches the
     * app's preferences, and tearDown stops it after each test.
     */
    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        // JUnit runs @After methods even after a failed assertion, so the stop is reached on every
        // path.
        fApp.stop();
    }

    @Test
    public void logsOnAndOpensHome() {
        // home logs on as anna and returns the home activity. A session handle afterwards shows
        // that the logon opened a session.
        assertNotNull(fApp.home("anna", "secret"));
        assertNotNull(session());
    }

    @Test
    public void thisBuildOffersForgotPasswordAndItsDefaults() {
        // Clearing every stored preference first makes the tenant id and the tab setting read back
        // as the build's defaults, not as values left by an earlier launch.
        PreferenceManager.getDefaultSharedPreferences(fApp.fContext).edit().clear().commit();
        LogonActivityV2 wLogon = fApp.launch();
        assertEquals(View.VISIBLE, wLogon.findViewById(R.id.cForgotPassword).getVisibility());
        assertEquals("humana", EldatoPreferences.getInstance(fApp.fContext).getTenantId(0));
        assertTrue(EldatoPreferences.getInstance(fApp.fContext).alwaysShowTabs());
    }

    @Test
    public void wrongPasswordShowsLogonErrorAndStays() {
        LogonActivityV2 wLogon = fApp.launch();
        // The server refuses this password. The alert is answered, no activity may start and the
        // logon screen must stay open.
        fApp.logon(wLogon, "anna", "wrong");
        assertEquals("Logon Error: Invalid user id or password", alert());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(wLogon.isFinishing());
    }

    @Test
    public void tenantPromptStoresTheTenantForTheLogon() {
        // Clearing tenant 0 makes the launch ask for a tenant id in a dialog.
        EldatoPreferences.getInstance(fApp.fContext).setTenantId(0, "");
        LogonActivityV2 wLogon = fApp.launch();
        AlertDialog wPrompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enter Tenant ID", String.valueOf(shadowOf(wPrompt).getTitle()));
        ((EditText) wPrompt.findViewById(R.id.cEditText1)).setText(SoiData.TENANT);
        // Confirming the prompt stores the tenant in the background, so the test polls the
        // preference before it logs on.
        wPrompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(() -> SoiData.TENANT.equals(EldatoPreferences.getInstance(fApp.fContext).getTenantId(0)));
        fApp.logon(wLogon, "anna", "secret");
        // The first logon for this tenant goes to the branding download, as in
        // brandingIsDownloadedOnceAndShown.
        fApp.next(BrandingDownloadActivity.class);
    }

    @Test
    public void emptyUserIdOrPasswordIsRefusedWithoutServerCall() {
        // With the server stopped, both checks can pass only if the app refuses the input before
        // it sends any request.
        fApp.fServer.stop();
        LogonActivityV2 wLogon = fApp.launch();
        // A lone space already counts as a blank user id.
        fApp.logon(wLogon, " ", "secret");
        assertEquals("Logon Error: The User ID may not be blank.", alert());
        // alert tapped Continue on the first error, so this second logon starts from the same
        // screen.
        fApp.logon(wLogon, "anna", "");
        assertEquals("Logon Error: The Password may not be blank.", alert());
    }

    @Test
    public void savePasswordKeepsSealedPasswordForNextStart() {
        // A first logon to home gets the branding download done, so the logon below goes straight
        // to HomeActivity.
        fApp.home("anna", "secret");
        LogonActivityV2 wLogon = fApp.launch();
        ((CheckBox) wLogon.findViewById(R.id.cSavePasswordCheckbox)).setChecked(true);
        fApp.logon(wLogon, "anna", "secret");
        fApp.next(HomeActivity.class);
        // A fresh launch must read the saved password back into the field.
        wLogon = fApp.launch();
        assertEquals("secret", ((EditText) wLogon.findViewById(R.id.cPassword)).getText().toString());
        String wStored = PreferenceManager.getDefaultSharedPreferences(fApp.fContext).getString(EldatoPreferences.PASSWORD_0_PREF, "");
        // The stored preference must hold something, yet not the plain password, so only a sealed
        // form of it is kept.
        assertFalse(wStored.isEmpty() || wStored.contains("secret"));
    }

    @Test
    public void settingsChangeIsUsedByNextLogon() {
        // setup creates the options menu. The controller is kept so that the same activity can be
        // paused and resumed after Settings.
        ActivityController<LogonActivityV2> wLogon = Robolectric.buildActivity(LogonActivityV2.class).setup();
        assertTrue(shadowOf(wLogon.get()).getOptionsMenu().performIdentifierAction(R.id.cMenuSettings, 0));
        PreferenceActivity wSettings = fApp.next(PreferenceActivity.class);
        // A second server, stopped in the finally block, gives the logon a different host to go
        // to.
        SoiServer wOther = SoiServer.start(0);
        try {
            EditTextPreference wHostPath = (EditTextPreference) wSettings.findPreference(EldatoPreferences.HOST_PATH_PREF);
            // The preference's edit dialog opens only through a click on its row. The row holding
            // the host-path preference is found by identity in the root adapter and clicked by its
            // position.
            ListAdapter wItems = wSettings.getPreferenceScreen().getRootAdapter();
            for (int wI = 0; wI < wItems.getCount(); wI++) {
                if (wItems.getItem(wI) == wHostPath) {
                    wSettings.getPreferenceScreen().onItemClick(null, null, wI, 0);
                }
            }
            wHostPath.getEditText().setText(wOther.getBaseUrl());
            ((AlertDialog) wHostPath.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The new host path is written when the dialog is confirmed, and the test polls until
            // the app's preferences report it.
            AppRun.waitFor(() -> wOther.getBaseUrl().equals(EldatoPreferences.getInstance(fApp.fContext).getHostPath()));
            wSettings.finish();
            // The logon screen goes through pause and resume, as on a return from Settings, before
            // it logs on.
            wLogon.pause().resume();
            fApp.logon(wLogon.get(), "anna", "secret");
            fApp.next(BrandingDownloadActivity.class);
            // timeOut answers true only for a session that server holds (compare the false after
            // logoff below), so this proves the logon went to the second server.
            assertTrue(wOther.timeOut(session()));
        } finally {
            wOther.stop();
        }
    }

    /** A password typed before a visit to Settings stays when it is then shown in plain text. */
    @Test
    public void typedPasswordStaysAfterSettings() {
        ActivityController<LogonActivityV2> wLogon = Robolectric.buildActivity(LogonActivityV2.class).setup();
        EditText wPassword = (EditText) wLogon.get().findViewById(R.id.cPassword);
        wPassword.setText("secret");
        assertTrue(shadowOf(wLogon.get()).getOptionsMenu().performIdentifierAction(R.id.cMenuSettings, 0));
        fApp.next(PreferenceActivity.class).finish();
        // Settings is finished and the logon screen resumes, as after Back.
        wLogon.pause().resume();
        ((CheckBox) wLogon.get().findViewById(R.id.cShowPasswordCheckbox)).setChecked(true);
        assertEquals("secret", wPassword.getText().toString());
    }

    @Test
    public void brandingIsDownloadedOnceAndShown() {
        ActivityController<LogonActivityV2> wLogon = Robolectric.buildActivity(LogonActivityV2.class).setup();
        // Before any branding is cached, the bottom logo is hidden.
        assertEquals(View.GONE, wLogon.get().findViewById(R.id.cBottomLogoImage).getVisibility());
        fApp.logon(wLogon.get(), "anna", "secret");
        BrandingDownloadActivity wBranding = fApp.next(BrandingDownloadActivity.class);
        // The download screen finishes by itself. Both caches must then hold every image for the
        // tenant.
        AppRun.waitFor(wBranding::isFinishing);
        assertTrue(BrandingLoginCache.getInstance().areAllImagesCached(wLogon.get(), SoiData.TENANT));
        assertTrue(BrandingLauncherCache.getInstance().areAllImagesCached(wLogon.get(), SoiData.TENANT));
        // Resuming lets the logon screen show the branding now in the cache.
        wLogon.pause().resume();
        assertShown(wLogon.get().findViewById(R.id.cBottomLogoImage));
        // the logon screen's colour as the stand-in's branding gives it (#CFE3F5)
        assertEquals(0xFFCFE3F5, ((ColorDrawable) wLogon.get().findViewById(R.id.cMainViewColor).getBackground()).getColor());
        // After the download, the logon goes on to home without another tap.
        HomeActivity wHome = fApp.next(HomeActivity.class);
        assertShown(wHome.findViewById(R.id.cTopLogoImage));
        assertEquals(View.VISIBLE, wHome.findViewById(R.id.cBackgroundImage).getVisibility());
        assertNotNull(wHome.findViewById(R.id.cBackgroundImage).getBackground());
        // Back on home logs off. The wait for a null session handle makes sure the logoff is done
        // before the second logon.
        wHome.onBackPressed();
        AppRun.waitFor(() -> Application.getInstance().getSessionHandle() == null);
        wLogon.pause().resume();
        fApp.logon(wLogon.get(), "anna", "secret");
        // The second logon skips the download because the images are cached, and goes straight to
        // HomeActivity.
        fApp.next(HomeActivity.class);
    }

    @Test
    public void homeShowsWorkbenchesAndBackLogsOff() {
        HomeActivity wHome = fApp.home("anna", "secret");
        ViewPager wPager = wHome.findViewById(R.id.cViewPager);
        // Page titles follow the order of the workbenches the server sends.
        assertEquals("Sales", wPager.getAdapter().getPageTitle(0));
        assertEquals("Field work", wPager.getAdapter().getPageTitle(1));
        List<String> wTexts = new ArrayList<String>();
        // Gathers the text of every TextView in the pager's tree. containsAll lets other texts in
        // the pager pass.
        views(wPager, TextView.class, new ArrayList<TextView>()).forEach(wV -> wTexts.add(wV.getText().toString()));
        assertTrue(wTexts.toString(), wTexts.containsAll(List.of("Customers", "Customer map", "Visit report", "Scan badge")));
        String wSession = session();
        wHome.onBackPressed();
        AppRun.waitFor(() -> Application.getInstance().getSessionHandle() == null);
        assertTrue(wHome.isFinishing());
        // After logoff the server no longer holds the session, so timeOut answers false.
        assertFalse(fApp.fServer.timeOut(wSession));
        // Logoff closes home without starting the logon screen again.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void lostSessionReturnsToLogon() {
        HomeActivity wHome = fApp.home("anna", "secret");
        // The server drops the session before the tap, so the next request meets an unknown
        // session.
        assertTrue(fApp.fServer.timeOut(session()));
        tap(wHome.findViewById(R.id.cViewPager), "Customers");
        String wAlert = alert();
        assertTrue(wAlert, wAlert.contains("Session not found or timed out"));
        // Once the error is answered, home finishes and no new activity is started.
        AppRun.waitFor(wHome::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void forcedCloseAndForceResumeFinishForTheirCallers() {
        fApp.home("anna", "secret");
        String wSession = session();
        // closeApplication starts ForcedCloseActivity, which shows its message and finishes only
        // after the Application instance is gone.
        AndroidApplicationProvider.getInstance().closeApplication();
        ForcedCloseActivity wClosing = fApp.next(ForcedCloseActivity.class);
        assertFalse(wClosing.isFinishing());
        assertNotNull(AppRun.find(wClosing.getWindow().getDecorView(), "The application is closing."));
        AppRun.waitFor(() -> !Application.hasInstance() && wClosing.isFinishing());
        // Closing logged the session off on the server.
        assertFalse(fApp.fServer.timeOut(wSession));
        LogonActivityV2 wLogon = fApp.launch();
        ((EditText) wLogon.findViewById(R.id.cUserId)).setText("nobody");
        wLogon.findViewById(R.id.cForgotPassword).performClick();
        assertTrue(skipTo(ForceResumeActivityV2.class).isFinishing());
    }

    @Test
    public void serverExceptionShowsInErrorPopup() {
        LogonActivityV2 wLogon = fApp.launch();
        // dora's logon warns that the password expires. The warning appears only after branding is
        // done and the logon screen is resumed.
        fApp.logon(wLogon, "dora", "secret");
        AppRun.waitFor(fApp.next(BrandingDownloadActivity.class)::isFinishing);
        AppRun.resume(wLogon);
        assertTrue(alert().contains("Your password expires"));
        // The three fields of the enter-password screen are, in order, the current password, the
        // new one and its repeat.
        View wEnter = skipTo(HChallengeEnterPasswordActivity.class).getWindow().getDecorView();
        List<EditText> wFields = views(wEnter, EditText.class, new ArrayList<EditText>());
        wFields.get(0).setText("secret");
        wFields.get(1).setText("newpass1");
        wFields.get(2).setText("newpass1");
        String wSession = session();
        // Timing the session out just before Continue makes the password change meet an unknown
        // session.
        assertTrue(fApp.fServer.timeOut(wSession));
        tap(wEnter, "Continue");
        // The error reaches the user through ErrorPopupActivityV2, and the alert quotes the
        // session handle.
        ErrorPopupActivityV2 wPopup = skipTo(ErrorPopupActivityV2.class);
        assertEquals("Error: Session not found or timed out: " + wSession, alert());
        // Made again, as on a turn of the screen, the popup whose error was shown just closes.
        assertTrue(Robolectric.buildActivity(ErrorPopupActivityV2.class, wPopup.getIntent()).setup().get().isFinishing());
    }

    /** Skips the activities the app starts until one of that class, and starts it as Android would. */
    private static <T extends Activity> T skipTo(Class<T> pClass) {
        // A one-element array lets the lambda hand out the matching intent. Each poll takes one
        // started intent off the queue, so intents for other classes are dropped.
        Intent[] wI = new Intent[1];
        AppRun.waitFor(() -> (wI[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
            && wI[0].getComponent().getClassName().equals(pClass.getName()));
        // Robolectric does not start activities from intents, so the found intent is built into an
        // activity of that class and set up.
        return Robolectric.buildActivity(pClass, wI[0]).setup().get();
    }

    private static String session() {
        // getSessionHandle is null once logged off, so this throws there. The tests call it only
        // while a session is open.
        return Application.getInstance().getSessionHandle().getValue();
    }

    /** Waits for the app's alert, answers "title: message" and taps Continue. */
    private static String alert() {
        AlertDialog[] wFound = new AlertDialog[1];
        // Dialogs that are no longer showing and progress dialogs are skipped, because the latest
        // dialog can be a spinner shown while a request runs.
        AppRun.waitFor(() -> (wFound[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && wFound[0].isShowing()
            && !(wFound[0] instanceof ProgressDialog));
        // String.valueOf turns a missing message into "null", and trim drops surrounding
        // whitespace. Example: the title Logon Error with the message Invalid user id or password
        // gives "Logon Error: Invalid user id or password".
        String wAnswer = shadowOf(wFound[0]).getTitle() + ": " + String.valueOf(shadowOf(wFound[0]).getMessage()).trim();
        // Tapping the positive button lets the app go on as after a user's tap.
        wFound[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return wAnswer;
    }

    private static void assertShown(ImageView pImage) {
        // A hidden view or an image without a drawable both fail.
        assertEquals(View.VISIBLE, pImage.getVisibility());
        assertNotNull(pImage.getDrawable());
    }

    /** Taps the view showing the text, or the nearest clickable view around it. */
    private static void tap(View pRoot, String pText) {
        // findFirst().get() throws NoSuchElementException when no TextView shows exactly that
        // text.
        View wV = views(pRoot, TextView.class, new ArrayList<TextView>()).stream().filter(wT -> pText.equals(wT.getText().toString())).findFirst().get();
        // Climbs the parents until one has a click listener, so a label inside a clickable row
        // taps the row.
        while (!wV.hasOnClickListeners()) {
            wV = (View) wV.getParent();
        }
        wV.performClick();
    }

    /**
     * Depth first, in child order. A view of the class is added and its children are not searched,
     * so a match nested inside another match is skipped. pFound is filled and returned, so a call
     * can be chained.
     */
    private static <T extends View> List<T> views(View pView, Class<T> pClass, List<T> pFound) {
        if (pClass.isInstance(pView)) {
            pFound.add(pClass.cast(pView));
        } else if (pView instanceof ViewGroup) {
            for (int wI = 0; wI < ((ViewGroup) pView).getChildCount(); wI++) {
                views(((ViewGroup) pView).getChildAt(wI), pClass, pFound);
            }
        }
        return pFound;
    }
}
