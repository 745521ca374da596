/*
 * Opens the app console activity; its page is named with AndHomeController's handle, while the
 * controller itself uses its own handle.
 */
package com.eldato.android.view.controller;

import com.eldato.android.AndroidPage;
import com.eldato.android.activity.AppConsoleActivity;

public class AppConsoleController extends AndAbstractViewController {

    public static String CONTROLLER_HANDLE = AppConsoleController.class.getName();

    public AppConsoleController() {
        super(CONTROLLER_HANDLE, new AndroidPage(AndHomeController.CONTROLLER_HANDLE));
    }

    @Override
    protected Class<?> getActivityClass() {
        return AppConsoleActivity.intentClass();
    }

}
