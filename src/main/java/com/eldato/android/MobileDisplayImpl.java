/*
 * Adapts the client library's MobileDisplay interface to Android by forwarding error reporting and
 * status-wrapped execution to the static methods of AndroidHelper, so code holding a MobileDisplay
 * reaches the Android UI through this class.
 */
package com.eldato.android;

import com.eldato.soi.v02.connector.json.WSException;
import com.selnero.java.client.MobileDisplay;
import com.selnero.java.client.view.AbstractView;

/************************************************************************************************************
 *   An implementation of the generic user interface methods that delegates to AndroidHelper
 ************************************************************************************************************/
public class MobileDisplayImpl implements MobileDisplay {

    /**
     * Showing a view is a no-op here, so calls to it through this interface have no visible
     * effect.
     */
    @Override
    public void display(AbstractView pView) {}

    @Override
    public void displayError(Throwable pThrowable) {
        AndroidHelper.displayError(pThrowable);
    }

    @Override
    public void displayError(String pTitle, Throwable pThrowable) {
        AndroidHelper.displayError(pTitle, pThrowable);
    }

    @Override
    public void displayError(String pTitle, WSException pException) {
        AndroidHelper.displayError(pTitle, pException);
    }

    @Override
    public void displayError(String pTitle, String pMessage) {
        AndroidHelper.displayError(pTitle, pMessage);
    }

    @Override
    public void doWithNoStatus(Runnable pRun) {
        AndroidHelper.doWithNoStatus(pRun);
    }

    @Override
    public void doWithStatus(Runnable pRun, String pTitle, String pStatus) {
        // The title and status text are passed along unchanged; AndroidHelper decides how the
        // runnable is run and how the status is shown.
        AndroidHelper.doWithStatus(pRun, pTitle, pStatus);
    }

}
