/*
 * View controller for the home page: it registers under its class name, keeps any startup errors
 * handed to it, and delegates workbench fetching and action launching to HomePageControllerUtil.
 */
package com.selnero.java.client.controller.model;

import com.eldato.soi.v02.connector.json.WSWorkbench;
import com.eldato.soi.v02.connector.json.WSWorkbenchLaunchAction;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.view.AbstractControlledView;
import com.selnero.json.JSONException;

import java.io.IOException;

public class HomePageController extends AbstractViewController {

	public static String CONTROLLER_HANDLE = HomePageController.class.getName();
	
	private String [] fStartUpErrors;

	public HomePageController(AbstractControlledView pView) {
		super(CONTROLLER_HANDLE);
		this.setView(pView);
	}

	/**
	 * Launches go through the gated path, so nothing happens when UiUtil.isAllowed returns false.
	 */
	public void launchAction(WSWorkbenchLaunchAction pLaunchAction) {
		HomePageControllerUtil.launchActionGated(this, pLaunchAction);
	}
	
	public String [] getStartupErrors() {
		return fStartUpErrors;
	}
	
	/**
	 * Stores the array as given; null is accepted and is what getStartupErrors then returns.
	 */
	public void setStartupErrors(String [] pErrors) {
		fStartUpErrors = pErrors;
	}
	
	public WSWorkbench getWorkbench() throws JSONException, IOException, ServiceException {
		return HomePageControllerUtil.getWorkbench(this);	
	}
}
