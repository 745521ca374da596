/*
 * Home-screen controller that loads the user's workbenches from the server, records any startup
 * problem as displayable error messages, and starts the launcher activity. The constructor picks
 * the modern or legacy home activity and copies the save-password setting into preferences.
 * initialize calls loadWorkbench, which first runs the device policy check in isDeviceAllowed and
 * then fills a list and an id map that the getters read. Once loaded, launchInitialLauncher can
 * start the notifications launcher or the one-shot initial action. openView may first show a
 * password-expiry dialog whose buttons re-enter openView.
 */
package com.eldato.android.view.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CvFactory;
import com.eldato.android.activity.HomeActivity;
import com.eldato.android.activity.HomeActivityLegacy;
import com.eldato.android.util.LauncherBitmapCache;
import com.eldato.soi.v02.connector.json.WSApplicationWindowDef;
import com.eldato.soi.v02.connector.json.WSWorkbench;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.model.HomePageControllerUtil;
import com.selnero.java.client.view.AbstractControlledView;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AndHomeController extends AndAbstractViewController {

    public static String CONTROLLER_HANDLE = AndHomeController.class.getName();

    private Class<? extends Activity> fActivityClass;
    /**
     * Comes from the application window definition on newer servers; launchInitialLauncher nulls
     * it after use, so it fires at most once per load.
     */
    private WSWorkbenchLaunchAction fInitialAction;
    /**
     * Set the first time the expiry prompt is shown, so it is offered at most once for this
     * controller.
     */
    private boolean fPasswordHandled;
    /**
     * Starts true and is only ever set to false, by isDeviceAllowed; clearStartupErrors leaves it
     * unchanged.
     */
    private boolean fStartUpErrorsAllowRetry = true;
    /**
     * Null means no startup errors; hasStartupErrors tests only for null, so an empty array still
     * counts as having errors.
     */
    private String[] fStartUpErrors;
    private List<WSWorkbench> fWorkbenchList;
    private Map<String, WSWorkbench> fWorkbenchMap;

    /*
    * API Controller
    */

    public AndHomeController(AbstractControlledView pView) {
        super(CONTROLLER_HANDLE, pView);
        // The modern launcher is used only when the application asks for it and the OS is
        // Honeycomb or newer; every other combination falls back to the legacy activity.
        if (getCvApplication().useModernLauncher() && AndroidApplicationProvider.isOsHoneycombOrGreater()) {
            fActivityClass = HomeActivity.intentClass();
        } else {
            fActivityClass = HomeActivityLegacy.intentClass();
        }
        // Needs a current activity to reach the preferences, so this controller must be built
        // while one is on screen.
        EldatoPreferences wCP = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity());
        wCP.setSavePasswordAllowed(getCvApplication().getTPAllowSavePassword());
    }

    public void clearStartupErrors() {
        fStartUpErrors = null;
    }

    @Override
    public void initialize() throws JSONException, IOException, ServiceException, ServiceException {
        // The parent's setup runs first and can still throw; only failures inside the try below
        // become startup errors.
        super.initialize();
        try {
            loadWorkbench();
            //Preload any workbench bitmap icons that are urls
            if (getCvApplication().useModernLauncher()) {
                for (WSWorkbench wWB : fWorkbenchList) {
                    for (WSWorkbenchLaunchAction wLA : wWB.getActions()) {
                        String wImageName = wLA.getIconBase();
                        if (wImageName != null && wImageName.startsWith("http")) {
                            double wNow = System.currentTimeMillis();
                            LauncherBitmapCache.getBitmap(wImageName, new Point(HomeActivity.idealLauncherSize(), HomeActivity.idealLauncherSize()));
                            // Elapsed milliseconds are divided as a double, so a 1500 ms fetch is
                            // logged as 1.5(s).
                            Log.i("eldato", "Retrieve Bitmap: " + wImageName + " " + ((System.currentTimeMillis() - wNow) / 1000) + "(s)");
                        }
                    }
                }
            }
        } catch (Throwable pT) {
            // Any Throwable from loading or preloading becomes error messages instead of
            // propagating, so callers check hasStartupErrors after initialize.
            setStartupErrors(pT);
        }
    }

    public void launchAction(WSWorkbenchLaunchAction pLaunchAction) {
        HomePageControllerUtil.launchActionGated(this, pLaunchAction);
    }

    public void launchInitialLauncher() {
        // A pending notifications-launcher request takes precedence, and the initial action is
        // then kept for a later call.
        if (AndroidApplicationProvider.isNotificationsLauncherRequested()) {
            getAndroidApplicationProvider().launchNotificaitonsLauncher();
        } else {
            if (fInitialAction != null) {
                launchAction(fInitialAction);
                fInitialAction = null;
            }
        }
    }

    public void loadWorkbench() throws JSONException, IOException, ServiceException {
        // Both collections are replaced on every call, so earlier results are discarded; when the
        // device is refused they stay empty.
        fWorkbenchList = new ArrayList<>();
        fWorkbenchMap = new HashMap<>();
        if (isDeviceAllowed()) {
            // Servers at 1.3.150 or later return a window definition with several workbenches, an
            // initial action and a notifications action; older servers return a single workbench.
            if (Application.getInstance().isServerVersionAtLeast(1, 3, 150)) {
                WSApplicationWindowDef wAWD = HomePageControllerUtil.getApplicationWindowDef(this);
                fInitialAction = wAWD.getInitialAction();
                getAndroidApplicationProvider().setNotificationsLauncher(wAWD.getNotificationsAction());
                List<WSWorkbench> wMulti = wAWD.getWorkbenches();
                for (WSWorkbench wWB : wMulti) {
                    // Workbenches with no actions are left out of both collections; a repeated id
                    // replaces the earlier map entry while the list keeps both.
                    if (wWB.getActions().size() > 0) {
                        fWorkbenchMap.put(wWB.getId(), wWB);
                        fWorkbenchList.add(wWB);
                    }
                }
            } else {
                WSWorkbench wWB = HomePageControllerUtil.getWorkbench(this);
                if (wWB.getActions().size() > 0) {
                    fWorkbenchMap.put(wWB.getId(), wWB);
                    fWorkbenchList.add(wWB);
                }
            }
        }
    }

    /**
     * Returns null when the list is empty; loadWorkbench must have run first, because the list is
     * null until then.
     */
    public WSWorkbench getFirstWorkbench() {
        WSWorkbench wAnswer = null;
        if (fWorkbenchList.size() > 0) {
            wAnswer = fWorkbenchList.get(0);
        }
        return wAnswer;
    }

    public String[] getStartupErrors() {
        return fStartUpErrors;
    }

    public boolean getStartupErrorsAllowRetry() {
        return fStartUpErrorsAllowRetry;
    }

    public boolean hasStartupErrors() {
        return getStartupErrors() != null;
    }

    public void setStartupErrors(String[] pErrors) {
        fStartUpErrors = pErrors;
    }

    public void setStartupErrors(Throwable pThrowable) {
        // The application turns the throwable into its list of user-facing messages.
        setStartupErrors(getCvApplication().getMessagesForException(pThrowable));
    }

    public WSWorkbench getWorkbench(String pId) {
        return fWorkbenchMap.get(pId);
    }

    public List<WSWorkbench> getWorkbenches() {
        return fWorkbenchList;
    }

    public void openView() {
        // When the expiry dialog is being shown, opening the view is deferred to the dialog's
        // buttons.
        if (!handlePasswordExpiring()) {
            super.openView();
        }
    }

    protected Class<?> getActivityClass() {
        return fActivityClass;
    }

    private boolean handlePasswordExpiring() {
        // True only when the application has a change-password message and the prompt has not been
        // shown yet.
        boolean wExpiring = (getCvApplication().getChangePasswordMessage() != null) && !fPasswordHandled;
        if (wExpiring) {
            fPasswordHandled = true;
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            AndroidHelper.doWithStatus(new Runnable() {
                                public void run() {
                                    AndAbstractViewController wC = CvFactory.getInstance().getExpiringPasswordController(getCvApplication().getUserId());
                                    try {
                                        // fPasswordHandled is already true, so this call skips the
                                        // dialog and opens the home view; the expiring-password
                                        // view is opened after it.
                                        openView();
                                        Application.getInstance().openView(wC);
                                    } catch (JSONException | IOException | ServiceException e) {
                                        AndroidHelper.displayError(e);
                                    }
                                }
                            }, "Password expiring soon", "Loading...");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            // Declining simply opens the home view, which now passes straight
                            // through because the prompt was already handled.
                            openView();
                            break;
                    }
                }
            };
            Runnable wR = new Runnable() {
                public void run() {
                    // If the session has ended by the time this runs, no dialog appears and the
                    // home view is not opened from here.
                    if (getCvApplication().getSessionHandle() != null) {
                        AlertDialog.Builder wB = new AlertDialog.Builder(getAndroidApplicationProvider().getContext());
                        // Not cancelable, so the user must choose Yes or No and one of the
                        // openView paths always runs.
                        wB.setCancelable(false);
                        wB.setMessage(getCvApplication().getChangePasswordMessage());
                        wB.setPositiveButton("Yes", dialogClickListener);
                        wB.setNegativeButton("No", dialogClickListener);
                        wB.show();
                    }
                }
            };
            // Posted to the current activity's handler so the dialog is built and shown later on
            // that handler's thread, not inside this call.
            getAndroidApplicationProvider().getCurrentActivity().getUtil().getHandler().post(wR);
        }
        return wExpiring;
    }

    private boolean isDeviceAllowed() {
        boolean wAnswer = true;
        boolean wIsHoneycombOrGreater = AndroidApplicationProvider.isOsHoneycombOrGreater();
        boolean wUseThirdPartyApps = getCvApplication().getTPUseThirdPartyApps();
        boolean wForbidJailbrokenDevices = getCvApplication().getTPForbidJailbrokenDevices();
        // Both failure branches set a message and disable retry; a rooted device under a
        // no-rooted-devices policy is checked first, so it wins even on an old OS.
        if (wForbidJailbrokenDevices && AndroidApplicationProvider.getInstance().isRootAvailable()) {
            setStartupErrors(new String[]{String.format("This device does not comply with your companies requirements.")});
            fStartUpErrorsAllowRetry = false;
            wAnswer = false;
        } else if (!wUseThirdPartyApps && !wIsHoneycombOrGreater) {
            setStartupErrors(new String[]{String.format("The version of your Android operating %s system does not meet your companies requirements (Honeycomb 3.0 or greater)", Build.VERSION.RELEASE)});
            fStartUpErrorsAllowRetry = false;
            wAnswer = false;
        }
        return wAnswer;
    }
}
