/*
 * Robolectric tests of the password flows: an expired password at logon, two-factor logon, the
 * forgot-password challenge (side-number grid, personal question, new password) and the offer to
 * change a password that will soon expire. Each test drives one AppRun; step helpers bring the app
 * to a given dialog or screen, and the tests then answer it and check the screen that follows.
 * View helpers search the view tree depth first for text, entry fields and clickable views, and
 * dialog helpers pick the matching dialog among those Robolectric has shown. Where the app starts
 * two activities at once, started takes their intents straight from the instrumentation shadow and
 * builds the activities itself.
 */
package com.eldato.hireach;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import androidx.test.platform.app.InstrumentationRegistry;

import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.ChallengeUserMessagesActivity;
import com.eldato.android.activity.ForceResumeActivity;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.LogonActivityV2;
import com.eldato.android.v2.activity.PasswordExpiredActivityV2;
import com.eldato.android.v2.activity.TwoFactorAuthenticationActivityV2;
import com.telmeria.challenge.HChallengeEnterPasswordActivity;
import com.telmeria.challenge.HChallengePersonalQuestionActivity;
import com.telmeria.challenge.HChallengeSideNumberActivity;
import com.telmeria.challenge.SideNumberButton;
import com.telmeria.challenge.SideNumberGrid;

/** Expired password, two-factor logon, forgot password, expiring password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /**
     * A new instance per test method, so each test has its own AppRun.
     */
    private final AppRun fApp = new AppRun();

    @After
    public void tearDown() {
        // Runs after each test, pass or fail.
        fApp.stop();
    }

    @Test
    public void renewsExpiredPassword() {
        // The dialog's first field takes the current password, the next the new one.
        answer(expiredPrompt(), "oldpass", "newpass1");
        fApp.next(HomeActivity.class);
        // A new logon with the new password shows it was stored.
        logsOn("ben", "newpass1");
    }

    @Test
    public void expiredPasswordWrongExistingOneIsRefusedAndAskedAgain() {
        AlertDialog wPrompt = expiredPrompt();
        answer(wPrompt, "wrong", "newpass1");
        // The error dialog is matched by its title and its message checked for the refusal.
        assertTrue(message(dialog("Change Password Error")).contains("Invalid user id or password"));
        // The first prompt may still count as shown, so the wait also requires a different dialog,
        // the one asked again.
        AppRun.waitFor(() -> find("Password Expired for: ben") != wPrompt && find("Password Expired for: ben") != null);
    }

    @Test
    public void twoFactorLogon() {
        // The correct code leads on to home.
        answer(twoFactorPrompt(), "4711");
        fApp.next(HomeActivity.class);
    }

    @Test
    public void twoFactorWrongCodeShowsRefusal() {
        answer(twoFactorPrompt(), "1234");
        assertTrue(message(dialog("Authentication Error")).contains("The security code is not correct"));
    }

    @Test
    public void forgotPassword() {
        HChallengeSideNumberActivity wGrid = forgot("anna");
        // The grid answer is the side numbers for PIN 2580, read from the grid as drawn for this
        // attempt.
        answerGrid(wGrid, code(wGrid, "2580", false));
        answerQuestion("rex");
        type(fApp.next(HChallengeEnterPasswordActivity.class), "newpass1", "newpass1");
        assertTrue(messages().contains("Your password has been changed."));
        // Logging on with the new password reaches home.
        fApp.home("anna", "newpass1");
    }

    @Test
    public void forgotPasswordWrongSideNumbersAreRefusedWithNewGrid() {
        HChallengeSideNumberActivity wGrid = forgot("anna");
        // Each side number is off by one, so the answers do not match even though the question is
        // answered right.
        answerGrid(wGrid, code(wGrid, "2580", true));
        answerQuestion("rex");
        assertTrue(messages().contains("The answers do not match our records."));
        // After the refusal a fresh grid is shown.
        fApp.next(HChallengeSideNumberActivity.class);
    }

    @Test
    public void changesExpiringPassword() {
        // The current password, then the new one twice.
        type(changeExpiring(), "secret", "newpass1", "newpass1");
        assertTrue(messages().contains("Your password has been changed."));
        logsOn("dora", "newpass1");
    }

    @Test
    public void expiringPasswordNoGoesHome() {
        // No skips the change and goes straight on to home.
        expiringPrompt().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        fApp.next(HomeActivity.class);
    }

    /** The screen's own check (mismatched re-typed password), then the stand-in's (wrong old password). */
    @Test
    public void expiringPasswordChecks() {
        type(changeExpiring(), "secret", "newpass1", "newpass2");
        assertTrue(messages().contains("The new password does not match the re-typed new password."));
        // The screen is shown again after the mismatch; now the old password is wrong and refused.
        type(fApp.next(HChallengeEnterPasswordActivity.class), "wrong", "newpass1", "newpass1");
        assertTrue(messages().contains("The old password is not correct."));
        fApp.next(HChallengeEnterPasswordActivity.class);
    }

    /* ------------------------------------------------------------------ steps */

    private AlertDialog expiredPrompt() {
        // This user's logon leads to the expired-password screen, whose dialog title names the
        // user.
        fApp.logon(fApp.launch(), "ben", "oldpass");
        fApp.next(PasswordExpiredActivityV2.class);
        return dialog("Password Expired for: ben");
    }

    private AlertDialog twoFactorPrompt() {
        fApp.logon(fApp.launch(), "carl", "secret");
        fApp.next(TwoFactorAuthenticationActivityV2.class);
        AlertDialog wAnswer = dialog("Authentication question");
        // Also checks the prompt asks for the four-digit code.
        assertTrue(text(wAnswer.getWindow().getDecorView()).contains("Enter the 4-digit security code sent to your phone"));
        return wAnswer;
    }

    /** The first log-on downloads the branding; the logon screen, resumed after it, asks about the expiring password. */
    private AlertDialog expiringPrompt() {
        LogonActivityV2 wLogon = fApp.launch();
        fApp.logon(wLogon, "dora", "secret");
        // The receiver of a bound method reference is evaluated when the reference is made, so
        // next runs at once and the wait is on that branding activity.
        AppRun.waitFor(fApp.next(BrandingDownloadActivity.class)::isFinishing);
        AppRun.resume(wLogon);
        return dialog("Your password expires in 3 days. Please change it now.");
    }

    /** Yes opens the home screen and, over it, the expiring-password controller's first screen. */
    private Activity changeExpiring() {
        expiringPrompt().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The app starts home and the change screen together, in that order; the second is the one
        // to fill in.
        return started(HomeActivity.class, HChallengeEnterPasswordActivity.class).get(1);
    }

    /** Types the user id on the logon screen and taps the "Forgot password" link. */
    private HChallengeSideNumberActivity forgot(String pUser) {
        LogonActivityV2 wLogon = fApp.launch();
        ((EditText) wLogon.findViewById(R.id.cUserId)).setText(pUser);
        wLogon.findViewById(R.id.cForgotPassword).performClick();
        // The grid and ForceResumeActivity start in that order; only the grid is returned.
        return (HChallengeSideNumberActivity) started(HChallengeSideNumberActivity.class, ForceResumeActivity.class).get(0);
    }

    /** The numbers the grid shows at corner 3 of each PIN digit (off by one each when pWrong). */
    private static String code(Activity pGrid, String pPin, boolean pWrong) {
        String wAnswer = "";
        for (char wDigit : pPin.toCharArray()) {
            View wKey = key(pGrid.getWindow().getDecorView(), SideNumberButton.class, String.valueOf(wDigit));
            // The side number shown at the key's bottom-left corner, held in the key's digit
            // object.
            int wSide = Integer.parseInt(((SideNumberGrid.SideNumberDigit) ReflectionHelpers.getField(wKey, "mSideNumberDigit")).getBottomLeft());
            // Example: a side number of 9 with pWrong gives (9 + 1) % 10 = 0; 4 gives 5.
            wAnswer += (wSide + (pWrong ? 1 : 0)) % 10;
        }
        return wAnswer;
    }

    private static void answerGrid(Activity pGrid, String pCode) {
        for (char wDigit : pCode.toCharArray()) {
            // Presses the entry buttons labelled with each answer digit, then Submit.
            key(pGrid.getWindow().getDecorView(), Button.class, String.valueOf(wDigit)).performClick();
        }
        tap(pGrid, "Submit");
    }

    private void answerQuestion(String pAnswer) {
        Activity wQuestion = fApp.next(HChallengePersonalQuestionActivity.class);
        // Checks the question shown, then types the answer and continues.
        assertTrue(text(wQuestion.getWindow().getDecorView()).contains("What was the name of your first pet?"));
        type(wQuestion, pAnswer);
    }

    /** Reads the messages screen and taps Continue. */
    private String messages() {
        Activity wMessages = fApp.next(ChallengeUserMessagesActivity.class);
        // Read before Continue, which leaves the screen.
        String wAnswer = text(wMessages.getWindow().getDecorView());
        tap(wMessages, "Continue");
        return wAnswer;
    }

    /** Logs on from a new logon screen; a refused password would show an error instead of the next screen. */
    private void logsOn(String pUser, String pPassword) {
        fApp.logon(fApp.launch(), pUser, pPassword);
        // Any activity is accepted; the first logon of a run goes to the branding download instead
        // of home.
        Activity wNext = fApp.next(Activity.class);
        assertTrue(wNext instanceof HomeActivity || wNext instanceof BrandingDownloadActivity);
    }

    /**
     * Waits until the app has started the given activities, checks their classes in the order it started them and
     * starts them in that order as Android would. The shadow's list of started intents is taken whole, under its
     * lock, as the app's thread may be adding to it.
     */
    private static List<Activity> started(Class<?>... pClasses) {
        List<Intent> wIntents = new ArrayList<Intent>();
        List<Intent> wStarted = ReflectionHelpers.getField(shadowOf(InstrumentationRegistry.getInstrumentation()), "startedActivities");
        // wIntents keeps what earlier polls took, so the count grows until enough have arrived;
        // intents beyond the needed count are taken from the shadow and dropped.
        AppRun.waitFor(() -> {
            synchronized (wStarted) {
                wIntents.addAll(wStarted);
                wStarted.clear();
            }
            return wIntents.size() >= pClasses.length;
        });
        List<Activity> wAnswer = new ArrayList<Activity>();
        for (int wI = 0; wI < pClasses.length; wI++) {
            // The class named by the intent's component; the assertion message names it when the
            // order or class is wrong.
            Class<? extends Activity> wClass = ReflectionHelpers.loadClass(PasswordTest.class.getClassLoader(),
                wIntents.get(wI).getComponent().getClassName()).asSubclass(Activity.class);
            assertTrue(wClass.getName(), pClasses[wI].isAssignableFrom(wClass));
            // setup runs create, start and resume, as Android would for a started activity.
            wAnswer.add(Robolectric.buildActivity(wClass, wIntents.get(wI)).setup().get());
        }
        return wAnswer;
    }

    /* ------------------------------------------------------------------ views */

    /** Fills the screen's entry fields in order and taps Continue. */
    private static void type(Activity pActivity, String... pValues) {
        // Fields are filled in view-tree order; more values than fields throws
        // IndexOutOfBoundsException, fewer leaves the rest untouched.
        List<EditText> wFields = fields(pActivity.getWindow().getDecorView());
        for (int wI = 0; wI < pValues.length; wI++) {
            wFields.get(wI).setText(pValues[wI]);
        }
        tap(pActivity, "Continue");
    }

    private static void answer(AlertDialog pDialog, String... pValues) {
        List<EditText> wFields = fields(pDialog.getWindow().getDecorView());
        for (int wI = 0; wI < pValues.length; wI++) {
            wFields.get(wI).setText(pValues[wI]);
        }
        // Positive button submits the typed values.
        pDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Taps the view showing the text, or the nearest clickable view around it. */
    private static void tap(Activity pActivity, String pText) {
        // The text must be shown, or wV is null; the climb then stops at the first view with a
        // click listener, as the text itself often is not clickable.
        View wV = key(pActivity.getWindow().getDecorView(), TextView.class, pText);
        while (!wV.hasOnClickListeners()) {
            wV = (View) wV.getParent();
        }
        wV.performClick();
    }

    private static View key(View pView, Class<? extends TextView> pClass, String pText) {
        // Exact, whole-text match; the search is depth first and the first match wins, null when
        // none.
        if (pClass.isInstance(pView) && pText.equals(((TextView) pView).getText().toString())) {
            return pView;
        }
        if (pView instanceof ViewGroup) {
            for (int wI = 0; wI < ((ViewGroup) pView).getChildCount(); wI++) {
                View wFound = key(((ViewGroup) pView).getChildAt(wI), pClass, pText);
                if (wFound != null) return wFound;
            }
        }
        return null;
    }

    private static List<EditText> fields(View pView) {
        List<EditText> wAnswer = new ArrayList<EditText>();
        // Disabled fields are skipped, so values go only to fields a user could type into.
        if (pView instanceof EditText && pView.isEnabled()) {
            wAnswer.add((EditText) pView);
        } else if (pView instanceof ViewGroup) {
            for (int wI = 0; wI < ((ViewGroup) pView).getChildCount(); wI++) {
                wAnswer.addAll(fields(((ViewGroup) pView).getChildAt(wI)));
            }
        }
        return wAnswer;
    }

    /** All text the view shows. */
    private static String text(View pView) {
        StringBuilder wAnswer = new StringBuilder();
        // EditText and Button are TextViews too, so typed text and button labels are included.
        if (pView instanceof TextView) {
            wAnswer.append(((TextView) pView).getText()).append('\n');
        } else if (pView instanceof ViewGroup) {
            for (int wI = 0; wI < ((ViewGroup) pView).getChildCount(); wI++) {
                wAnswer.append(text(((ViewGroup) pView).getChildAt(wI)));
            }
        }
        return wAnswer.toString();
    }

    /* ------------------------------------------------------------------ dialogs */

    /** Waits for the shown dialog with the given title or message. */
    private static AlertDialog dialog(String pText) {
        // Looks again after the wait, answering the dialog then found.
        AppRun.waitFor(() -> find(pText) != null);
        return find(pText);
    }

    private static AlertDialog find(String pText) {
        AlertDialog wAnswer = null;
        for (Dialog wD : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count; when several match, the last in the shown list
            // wins. A missing title becomes the text "null".
            if (wD instanceof AlertDialog && wD.isShowing() && (pText.equals(String.valueOf(shadowOf((AlertDialog) wD).getTitle()))
                    || pText.equals(message((AlertDialog) wD)))) {
                wAnswer = (AlertDialog) wD;
            }
        }
        return wAnswer;
    }

    private static String message(AlertDialog pDialog) {
        // String.valueOf turns a null message into "null", so callers can call contains on it.
        return String.valueOf(shadowOf(pDialog).getMessage());
    }
}
