/*
 * Controller for a second configuration screen, using its class name as handle and the view passed
 * in, so newView is never needed.
 */
package com.selnero.java.client.controller.view;

import com.selnero.java.client.view.AbstractControlledView;

public class ConfigureOtherViewController extends AbstractViewController {

	public static String CONTROLLER_HANDLE = ConfigureOtherViewController.class.getName();

	public ConfigureOtherViewController(AbstractControlledView pView) {
		super(CONTROLLER_HANDLE);
		setView(pView);
	}

}
