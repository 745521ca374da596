/*
 * Controller for the configuration screen, built around a ready-made view; it can open the
 * secondary configuration controller.
 */
package com.selnero.java.client.controller.view;

import com.selnero.java.client.view.AbstractControlledView;

public class ConfigureViewController extends AbstractViewController {	

	public static String CONTROLLER_HANDLE = ConfigureViewController.class.getName();

    public ConfigureViewController(AbstractControlledView pView) {
    	super(CONTROLLER_HANDLE);
    	setView(pView);
    }

	/**
	 * Failures while opening the new controller are shown through the display rather than thrown
	 * to the caller.
	 */
	public void launchConfigureOther(final AbstractControlledView pConfigureOtherView) {
		ConfigureOtherViewController wC = new ConfigureOtherViewController(pConfigureOtherView);  
		try {
	   		this.getCvApplication().openView(wC);
		} catch (Throwable pT) {
			this.getCvApplication().getDisplayImpl().displayError(pT);
		}	
	}	
    
}
