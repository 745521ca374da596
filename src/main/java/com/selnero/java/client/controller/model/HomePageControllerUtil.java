/*
 * Static helpers for the home page: launching workbench actions and fetching the workbench and
 * application window definition from the workbench service. A launch either fires a client-side
 * action for a fixed set of action ids, or runs the server launch inside a status display. Fetches
 * pass any server-reported exception to the controller's convertException before returning the
 * payload.
 */
package com.selnero.java.client.controller.model;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CvFactory;
import com.eldato.android.util.UiUtil;
import com.eldato.soi.v02.connector.json.WSApplicationWindowDef;
import com.eldato.soi.v02.connector.json.WSApplicationWindowDefResult;
import com.eldato.soi.v02.connector.json.WSWorkbench;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;
import com.eldato.soi.v02.connector.json.WSWorkbenchResult;
import com.eldato.soi.v02.connector.json.WSWorkbenchService;
import com.selnero.java.client.Application;
import com.selnero.java.client.ApplicationServices;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.json.JSONException;

import java.io.IOException;

public class HomePageControllerUtil {
	
	static public void launchAction(final AbstractViewController pViewController, final WSWorkbenchLaunchAction pLaunchAction) {

		// Client launchers bypass the server and fire one client action on the Android context,
		// whichever of the matching ids was chosen.
		if(isClientLauncher(pLaunchAction)) {
			//TODO -- local hack, replace with real routing table
			CvFactory.getInstance().fireClientAction(AndroidApplicationProvider.getInstance().getContext(), "AllowForMoreThanOneSomeday");
		} else {
	        // Any Throwable from the launch, errors included, is caught and shown through the
	        // display rather than propagating out of run.
	        Runnable wRunnable =
	            new Runnable() {
	                public void run() {
	            		try {
	            			Application.getInstance().performLaunchAction(pViewController, pLaunchAction);
						} catch (Throwable wThrowable) {
							Application.getInstance().getDisplayImpl().displayError(wThrowable);
						} 
	            	}
	            };
			Application.getInstance().getDisplayImpl().doWithStatus(wRunnable, pLaunchAction.getName(), "Building page");
		}
	}
	
	static public void launchActionGated(final AbstractViewController pViewController, final WSWorkbenchLaunchAction pLaunchAction) {
		if(UiUtil.isAllowed()) {
			HomePageControllerUtil.launchAction(pViewController, pLaunchAction);
		}
	}
	
	private static boolean isClientLauncher(WSWorkbenchLaunchAction pLaunchAction) {

		boolean wAnswer = false;
		// A tenant match on either value, with the login tenant checked first, plus one of the
		// five listed ids makes the action a client launcher.
		if(Application.getInstance().getLoginTenant().equals("imgworld") || Application.getInstance().getPreferredTenantId().equals("imgworld")) {
			if(pLaunchAction.getId().equals("AAABACfaAAAAA3fN")
					|| pLaunchAction.getId().equals("AAABACfaAAAAAAAB")
					|| pLaunchAction.getId().equals("AAABACfaAAAAAAAC")
					|| pLaunchAction.getId().equals("AAABACfaAAAAAAAD")
					|| pLaunchAction.getId().equals("AAABACfaAAAAAAAE")) {
				wAnswer = true;
			}
		}
		return wAnswer;
	}
	
	public static WSWorkbench getWorkbench(AbstractViewController pController) throws JSONException, IOException, ServiceException {
		WSWorkbenchService wWBServ = ApplicationServices.getInstance().getWorkbenchService();
		WSWorkbenchResult wWBR = wWBServ.getLimitedAccessWorkbench(Application.getInstance().getSessionHandle());
		// When the service reports an exception, convertException handles it first; if that call
		// returns normally, the workbench from the same result is still returned.
		if(wWBR.getException() != null) {
			pController.convertException(wWBR);
		}
		return wWBR.getWorkbench();
	}

	/**
	 * Follows the same pattern as getWorkbench, but for the application window definition of the
	 * current session.
	 */
	public static WSApplicationWindowDef getApplicationWindowDef(AbstractViewController pController) throws JSONException, IOException, ServiceException {
		WSWorkbenchService wWBServ = ApplicationServices.getInstance().getWorkbenchService();
		WSApplicationWindowDefResult wR = wWBServ.getApplicationWindowDef(Application.getInstance().getSessionHandle());
		if(wR.getException() != null) {
			pController.convertException(wR);
		} 
		return wR.getApplicationWindowDef();
	}
}
