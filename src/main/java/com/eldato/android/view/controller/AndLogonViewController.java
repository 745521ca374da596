/*
 * Drives the logon screen: it stores the credentials, logs in and creates a session, or adopts a
 * session result obtained elsewhere, then sends the user on. The server's exception names decide
 * the next step: the password-expired and two-factor screens receive their own controllers and
 * extras, and any other error is shown. After success it applies tenant settings, sets up crash
 * reporting and then finishes for a work delegate, starts a branding download, or redirects to the
 * home page. The whole sequence runs inside the display's status wrapper, and any throwable
 * appears as a "Logon Error".
 */
package com.eldato.android.view.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.AndroidPage;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CrittercismUtil;
import com.eldato.android.activity.BrandingDownloadActivity;
import com.eldato.android.activity.LogonActivity;
import com.eldato.android.activity.PasswordExpiredActivity;
import com.eldato.android.activity.TwoFactorAuthenticationActivity;
import com.eldato.gml.CascadingGML;
import com.eldato.gml.GlobalGML;
import com.eldato.gml.GmlXmlHandler;
import com.eldato.gml.TopGML;
import com.eldato.soi.v02.connector.json.WSCreateSessionResult;
import com.eldato.soi.v02.connector.json.WSLoginResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.PropertyFormatter;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.controller.view.PasswordExpiredViewController;
import com.selnero.java.client.controller.view.TwoFactorAuthenticationViewController;

public class AndLogonViewController extends AndAbstractViewController {

    //note, the AndLogonViewController can be an ancestor controller for many activities and be
    //contained in many Actvity Tasks (via History).  We can't use the name of an Activity to disambiguate
    //the controller since many LogonViewController activities exist.  So we use the name of the controller itself.
    private static final String CONTROLLER_HANDLE = AndLogonViewController.class.getName();
    /**
     * Shared by every instance, so each logon controller gets its own handle suffix.
     */
    private static int fNextHandleValue = 0;
    /**
     * When true, a successful logon ends the logon activity with RESULT_OK instead of navigating
     * onward.
     */
    private boolean fIsForWorkDelegate;

    public AndLogonViewController() {
        // The post-increment gives the handle the counter's old value and the page the new one, so
        // the first instance gets suffix 0 on its handle and 1 on its page.
        super(CONTROLLER_HANDLE + (fNextHandleValue++), new AndroidPage(CONTROLLER_HANDLE + (fNextHandleValue)));
    }

    public void loginAndCreateSession(String pUser, String pPassword) {
        loginAndCreateSession(pUser, pPassword, null);
    }

    /**
     * Used when a session result was obtained elsewhere: login is skipped and that result is
     * registered as the session.
     */
    public void loginAndCreateSession(WSCreateSessionResult pCSR) {
        loginAndCreateSession(null, null, pCSR);
    }

    public boolean getIsForWorkDelegate() {
        return fIsForWorkDelegate;
    }

    public void setIsForWorkDelegate(boolean pValue) {
        fIsForWorkDelegate = pValue;
    }

    protected Class<?> getActivityClass() {
        return LogonActivity.intentClass();
    }

    protected void loginAndCreateSession(final String pUser, final String pPassword, final WSCreateSessionResult pCSR) {
        Runnable wRun = new Runnable() {

            @Override
            public void run() {
                // With a session result, only the user name it carries is stored and the password
                // stays null.
                if (pCSR == null) {
                    Application.getInstance().setLoginCredentials(pUser, pPassword);
                } else {
                    Application.getInstance().setLoginCredentials(pCSR.getUserName(), null);
                }
                try {
                    WSLoginResult wLogin = null;
                    if (pCSR == null) {
                        // Only the credential path logs in here, with "LIMITED_ACCESS"; in the
                        // other path wLogin stays null and the pCSR check below keeps it from
                        // being read.
                        wLogin = getCvApplication().login("LIMITED_ACCESS");
                    }

                    if (pCSR == null && wLogin.isException()) {
                        getDisplayImpl().displayError("Logon Error", wLogin.getException());
                    } else {
                        boolean wDisableThisCheck = false;
                        if (wDisableThisCheck) {
                            String wVersionErrorText = "The version of your Android application (" + getAndroidApplicationProvider().applicationVersion() +
                                    ") is not consistent with the server you are attaching to (" + getAndroidApplicationProvider().getShortServerVersion() + ").  Go to the Android market and " +
                                    "get the correct version (" + getAndroidApplicationProvider().getShortServerVersion() + ") for the server you are trying to work with.";
                            getDisplayImpl().displayError("Logon Error", wVersionErrorText);
                        } else {
                            WSCreateSessionResult wSessionResult;
                            if (pCSR == null) {
                                wSessionResult = Application.getInstance().createSession();
                            } else {
                                wSessionResult = pCSR;
                                // Registers the supplied result instead of asking the server for a
                                // new session.
                                Application.getInstance().registerSession(pCSR);
                            }

                            if (wSessionResult.isException()) {
                                // Exceptions are told apart by their class name as sent in the
                                // session result, not by Java type.
                                if (wSessionResult.getException().getName().equals("com.selnero.core.security.PasswordExpiredException")) {
                                    AbstractViewController wC = new PasswordExpiredViewController(new AndroidPage(PasswordExpiredViewController.CONTROLLER_HANDLE));
                                    Activity wCA = getAndroidApplicationProvider().getCurrentActivity().getActivity();
                                    Intent wIntent = new Intent(wCA, PasswordExpiredActivity.intentClass());
                                    // The new controller travels to the activity through the
                                    // intent; openView then registers it with the application.
                                    wIntent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new AndControllerContext(wC));
                                    wIntent.putExtra("com.eldato.android.user", pUser);
                                    wCA.startActivity(wIntent);
                                    getCvApplication().openView(wC);
                                } else if (wSessionResult.getException().getName().equals("com.selnero.core.security.AuthenticationChallengeException")) {
                                    AbstractViewController wC = new TwoFactorAuthenticationViewController(new AndroidPage(TwoFactorAuthenticationViewController.CONTROLLER_HANDLE));
                                    Activity wCA = getAndroidApplicationProvider().getCurrentActivity().getActivity();
                                    Intent wIntent = new Intent(wCA, TwoFactorAuthenticationActivity.intentClass());
                                    wIntent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new AndControllerContext(wC));
                                    wIntent.putExtra("com.eldato.android.user", pUser);
                                    // The password is passed on so the two-factor screen can
                                    // complete the logon after the user answers the challenge from
                                    // the prompt.
                                    wIntent.putExtra("com.eldato.android.password", pPassword);
                                    wIntent.putExtra("com.eldato.android.prompt", wSessionResult.getException().getMessage());
                                    wCA.startActivity(wIntent);
                                    getCvApplication().openView(wC);
                                } else {
                                    getDisplayImpl().displayError("Logon Error", wSessionResult.getException());
                                }
                            } else {
                                PropertyFormatter.setCurrencySymbolOverride(Application.getInstance().getTPCurrencySymbolOverride());
                                initTenantGML();
                                Context wContext = AndroidApplicationProvider.getInstance().getContext();
                                String wCrittercismId = getCvApplication().getTPCrittercismId();
                                // The tenant's id is saved even when null; the default id is used
                                // only for this start-up.
                                EldatoPreferences.getInstance(wContext).setCrittercismId(wCrittercismId);
                                if (wCrittercismId == null) {
                                    wCrittercismId = CrittercismUtil.getDefaultCrittercismId();
                                }
                                CrittercismUtil.initWith(wContext.getApplicationContext(), wCrittercismId, pUser, Application.getInstance().getPreferredTenantId());
                                Activity wA = getAndroidApplicationProvider().getCurrentActivity().getActivity();
                                String wTenantId = Application.getInstance().getLoginTenant();
                                if (fIsForWorkDelegate) {
                                    // In work-delegate mode the current activity is assumed to be
                                    // the LogonActivity, and finishing it returns RESULT_OK to the
                                    // activity that started it.
                                    LogonActivity wLA = (LogonActivity) wA;
                                    wLA.setResult(Activity.RESULT_OK);
                                    wLA.finish();
                                } else {
                                    // A tenant whose branding has to be downloaded goes through
                                    // that screen first; otherwise the user lands directly on the
                                    // home page.
                                    if (BrandingDownloadActivity.isBrandingDownloadRequired(wA, wTenantId)) {
                                        Context wC = getAndroidApplicationProvider().getContext();
                                        Intent wIntent = new Intent().setClass(wC, BrandingDownloadActivity.intentClass());
                                        wC.startActivity(wIntent);
                                    } else {
                                        getCvApplication().getApplicationProvider().redirectToHomePage();
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable wThrowable) {
                    getDisplayImpl().displayError("Logon Error", wThrowable);
                }
            }
        };
        // Runs the whole sequence through the display's status handling with a "Logon" title.
        getDisplayImpl().doWithStatus(wRun, "Logon", AndroidHelper.BUILDING_PAGE);

    }

    protected Intent newIntent() {
        Intent wI = super.newIntent();
        wI.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", new AndControllerContext(this));
        // setFlags replaces any flags set by the parent; CLEAR_TOP makes Android remove the
        // activities above an existing logon activity in the task instead of stacking a new one.
        wI.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return wI;
    }

    private void initTenantGML() {

        String wTenantID = Application.getInstance().getLoginTenant();
        GlobalGML.setGlobalGML(wTenantID, null);
        //clear the old gml just in case this throws an exception...
        String wGMLString = Application.getInstance().getTPTenantGML();
        if (wGMLString != null && !wGMLString.isEmpty()) {
            try {
                Activity wA = getAndroidApplicationProvider().getCurrentActivity().getActivity();
                // The tenant text is parsed as top-level GML for the current activity's form
                // factor.
                TopGML wGML = GmlXmlHandler.parseGML(wGMLString, CascadingGML.getFormFactor(wA), GmlXmlHandler.ParseType.TOP);
                // GML marked "ignore" is never installed, so the tenant keeps the cleared value.
                if (!wGML.hasQualifier("ignore")) {
                    wGML.finalizeGML(CascadingGML.getFormFactor(wA));
                    GlobalGML.setGlobalGML(wTenantID, wGML);
                }
            } catch (Exception wExc) {
                // Parse failures are shown but not rethrown, so logon goes on without tenant GML.
                AndroidHelper.displayError(wExc);
            }
        }
    }

}
