/*
 * Controller for the expired-password screen: it changes the password and opens a session in one
 * application call, then redirects home. The work runs through the display's status wrapper, and
 * failures, whether returned in the result or thrown, are shown as 'Change Password Error'.
 */
package com.selnero.java.client.controller.view;

import com.eldato.soi.v02.connector.json.WSCreateSessionResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.MobileDisplay;
import com.selnero.java.client.view.AbstractControlledView;

public class PasswordExpiredViewController extends AbstractViewController {

	public static String CONTROLLER_HANDLE = PasswordExpiredViewController.class.getName();
	
    public PasswordExpiredViewController(AbstractControlledView pView) {
    	super(CONTROLLER_HANDLE);
    	setView(pView);
    }

	public void changePasswordAndCreateSessionDirectly(final String pUserId, final String pExistingPassword, final String pNewPassword) {
		// Captured once here and used by the runnable for error reporting.
		final MobileDisplay wMD = Application.getInstance().getDisplayImpl();
		Runnable wRun = new Runnable() {
			public void run() {
				// The new password is stored as the login credential before the change call is
				// made, and stays stored even if that call fails.
				Application.getInstance().setLoginCredentials(pUserId, pNewPassword);
				try {
					String wTenantId = Application.getInstance().getPreferredTenantId(); 
					WSCreateSessionResult wSessionResult = Application.getInstance().changePasswordAndCreateSessionDirectly(wTenantId, pUserId, pExistingPassword, pNewPassword);
					if (wSessionResult.isException()) {
						wMD.displayError("Change Password Error", wSessionResult.getException());
					} else {
						PasswordExpiredViewController.this.getCvApplication().getApplicationProvider().redirectToHomePage();
					}
				} catch (Throwable wThrowable) {
					wMD.displayError("Change Password Error", wThrowable);
				}
			}
		};
		getDisplayImpl().doWithStatus(wRun, "Change Password", "Wireless transfer...");
	}	

    
}
