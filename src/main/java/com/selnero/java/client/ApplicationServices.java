/*
 * Gives one access point to the client's web service singletons; each getter delegates to that
 * service's own getInstance, and this class keeps no reference to them.
 */
package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.WSEditorService;
import com.eldato.soi.v02.connector.json.WSLoginService;
import com.eldato.soi.v02.connector.json.WSQueryService;
import com.eldato.soi.v02.connector.json.WSServerLocatorService;
import com.eldato.soi.v02.connector.json.WSSessionService;
import com.eldato.soi.v02.connector.json.WSWorkbenchService;

public class ApplicationServices {

    /**
     * Created eagerly when the class loads, so getInstance needs no lazy check or locking.
     */
    private static ApplicationServices fInstance = new ApplicationServices();

    public static final ApplicationServices getInstance() {
        return fInstance;
    }

    public WSEditorService getEditorService() {
        return WSEditorService.getInstance();
    }

    public WSLoginService getLoginService() {
        return WSLoginService.getInstance();
    }

    public WSQueryService getQueryService() {
        return WSQueryService.getInstance();
    }

    public WSServerLocatorService getServerLocatorService() {
        return WSServerLocatorService.getInstance();
    }

    public WSSessionService getSessionService() {
        return WSSessionService.getInstance();
    }

    public WSWorkbenchService getWorkbenchService() {
        return WSWorkbenchService.getInstance();
    }

}
