package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.WSException;
import com.selnero.java.client.view.AbstractView;

/**
 * Device display surface. Error display, views and how the Runnables passed to doWithStatus and
 * doWithNoStatus are run are left to each implementation. The WSException overload of displayError
 * is the one documented to unwrap wrapped server exceptions.
 */
public interface MobileDisplay {

    /**
     * Display the given view on the device.
     * If the view was not already in the view stack,
     * the default action is to add it as the top-most view.
     *
     * @param pView the view to display
     */
    void display(AbstractView pView);

    /**
     * Convenience method to display an error.
     * If server exceptions have been wrapped, then the original
     * exception will be unwrapped and the message it contains will be displayed.
     *
     * @param pTitle     title of error message
     * @param pException the exception to display
     */
    void displayError(String pTitle, WSException pException);

    /**
     * Display an error
     *
     * @param pTitle   title of error message
     * @param pMessage the error message
     */
    void displayError(String pTitle, String pMessage);

    /**
     * Display a throwable error
     *
     * @param pTitle     title of error message
     * @param pThrowable the exception to display
     */
    void displayError(String pTitle, Throwable pThrowable);

    /**
     * Display a throwable error
     *
     * @param pThrowable the exception to display
     */
    void displayError(Throwable pThrowable);

    /**
     * Run a process while showing a wait indication.
     *
     * @param pProcess  a runnable to execute in this context.
     * @param pTitle    optional title of wait indication
     * @param pMessage  optional message to display during the process
     */
    void doWithStatus(Runnable pProcess, String pTitle, String pMessage);

    /**
     * Run a process without a wait indication.
     *
     * @param pProcess a runnable to execute in this context.
     */
    void doWithNoStatus(Runnable pProcess);

}
