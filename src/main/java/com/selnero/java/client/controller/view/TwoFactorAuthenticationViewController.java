/*
 * Controller for the two-factor authentication screen, identified by its class name as handle and
 * built around a view supplied by the caller.
 */
package com.selnero.java.client.controller.view;

import com.selnero.java.client.view.AbstractControlledView;

public class TwoFactorAuthenticationViewController extends AbstractViewController {

	public static String CONTROLLER_HANDLE = TwoFactorAuthenticationViewController.class.getName();
	
    public TwoFactorAuthenticationViewController(AbstractControlledView pView) {
    	super(CONTROLLER_HANDLE);
    	setView(pView);
    }

	public void changePasswordAndCreateSessionDirectly(final String pUserId, final String pExistingPassword, final String pNewPassword) {
	}

}
