/*
 * Declares what the client needs from the hosting application: version strings, a critical-error
 * flag, the display and application objects, exception-to-message mapping, factories for editor,
 * query and find views and their controllers, and redirects to the home page or login.
 */
package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.WSException;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.selnero.java.client.controller.view.AbstractDialogViewController;
import com.selnero.java.client.view.AbstractControlledView;

public interface ApplicationProvider {

    String applicationVersion();

    boolean getCriticalError();

    Application getCvApplication();

    MobileDisplay getDisplayImpl();

    Object getMessagesForException(WSException pException);

    Object getMessagesForException(Throwable pThrowable);

    String getTitleForException(Throwable pThrowable);

    boolean isTouchScreenDevice();

    /**
     * Views are created from an editor or query name, while controllers are created from a server
     * redirection.
     */
    AbstractControlledView newEditorView(String pEditorName);

    AbstractDialogViewController newEditorViewController(WSRedirection pRedirection);

    AbstractDialogViewController newFindViewController(WSRedirection pRedirection, String pFindName);

    AbstractDialogViewController newFindViewController(WSRedirection pRedirection, String pMenu, Object pAToHome);

    AbstractControlledView newQueryView(String pQueryName);

    AbstractDialogViewController newQueryViewController(WSRedirection pRedirection);

    void redirectToHomePage();

    void redirectToLogin();

    String serverContractVersion();

    void setCriticalError(boolean pCriticalError);

}
