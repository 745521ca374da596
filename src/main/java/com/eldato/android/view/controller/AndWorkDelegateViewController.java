/*
 * Serves a work-delegate activity that launches one workbench action picked by index, logging on
 * first when it has to. proceedToLogon opens a logon controller in work-delegate mode, and
 * performTask closes it and launches the action. The workbench is fetched once, under a status
 * display, and reused by later calls.
 */
package com.eldato.android.view.controller;

import android.content.Intent;

import com.eldato.android.activity.WorkDelegateActivity;
import com.eldato.soi.v02.connector.json.WSWorkbench;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.model.HomePageControllerUtil;
import com.selnero.java.client.view.AbstractControlledView;

public class AndWorkDelegateViewController extends AndAbstractViewController {

    public static String CONTROLLER_HANDLE = AndWorkDelegateViewController.class.getName();

    /**
     * Kept only between proceedToLogon and the next performTask, which closes it.
     */
    private AndLogonViewController fLoginController;
    /**
     * Cached after the first fetch; later tasks launch from this copy without asking the server
     * again.
     */
    private WSWorkbench fWorkbench;

    public AndWorkDelegateViewController(AbstractControlledView pView) {
        super(CONTROLLER_HANDLE, pView);
    }

    public void openView() {
        //Don't open anything - wait for the intent to deliver
    }

    public void performTask(WorkDelegateActivity pActivity) {
        if (fLoginController != null) {
            fLoginController.close();
            fLoginController = null;
        }

        final AndWorkDelegateViewController controller = this;
        // The "launcherIndex" extra selects the action and defaults to 0; an index outside the
        // action list throws and is shown as an error.
        int wWBIndex = pActivity.getIntent().getIntExtra("launcherIndex", 0);
        if (fWorkbench == null) {
            Runnable wRunnable = new Runnable() {
                public void run() {
                    try {
                        // Captured via controller because this inside the Runnable refers to the
                        // Runnable, not to this controller.
                        fWorkbench = HomePageControllerUtil.getWorkbench(controller);
                        HomePageControllerUtil.launchAction(controller, (WSWorkbenchLaunchAction) fWorkbench.getActions().get(wWBIndex));
                    } catch (Throwable wThrowable) {
                        Application.getInstance().getDisplayImpl().displayError(wThrowable);
                    }
                }
            };
            Application.getInstance().getDisplayImpl().doWithStatus(wRunnable, "Retrieving Workbenches", "Building page");
        } else {
            try {
                HomePageControllerUtil.launchAction(this, (WSWorkbenchLaunchAction) fWorkbench.getActions().get(wWBIndex));
            } catch (Throwable wThrowable) {
                Application.getInstance().getDisplayImpl().displayError(wThrowable);
            }
        }
    }

    public void proceedToLogon(WorkDelegateActivity pActivity) {
        // open the LogonViewController
        fLoginController = new AndLogonViewController();
        // Work-delegate mode makes a successful logon finish the logon activity with RESULT_OK
        // instead of going on to the home page.
        fLoginController.setIsForWorkDelegate(true);
        try {
            getCvApplication().openView(fLoginController);
        } catch (Exception e) {
            // A failure to open the logon view is only printed, so no logon screen appears and the
            // caller is not told.
            e.printStackTrace();
        }
    }

    protected Class<?> getActivityClass() {
        return WorkDelegateActivity.intentClass();
    }

    protected Intent newIntent() {
        Intent wI = super.newIntent();
        // setFlags replaces the parent's flags; REORDER_TO_FRONT brings an existing
        // WorkDelegateActivity forward rather than starting another.
        wI.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return wI;
    }

}
