/*
 * Controller for the login screen, built around a supplied view. loginAndCreateSession stores the
 * credentials, logs in, creates a session and sends the user to the home page, running that work
 * through the display's status wrapper. Any failing step reports a 'Login Error' and stops the
 * chain; launchConfigure opens the configuration controller and shows any failure instead of
 * throwing.
 */
package com.selnero.java.client.controller.view;

import com.eldato.soi.v02.connector.json.WSCreateSessionResult;
import com.eldato.soi.v02.connector.json.WSLoginResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.view.AbstractControlledView;
import com.selnero.java.client.view.AbstractView;

public class LoginViewController extends AbstractViewController {

	public static String CONTROLLER_HANDLE = LoginViewController.class.getName();
	
    public LoginViewController(AbstractControlledView pView) {
    	super(CONTROLLER_HANDLE);
    	setView(pView);
    }

	public void launchConfigure(final AbstractControlledView pConfigureView) {
		ConfigureViewController wC = new ConfigureViewController(pConfigureView);
		try {
	   		this.getCvApplication().openView(wC);
		} catch (Throwable pT) {
			this.getCvApplication().getDisplayImpl().displayError(pT);
		}	
	}

	public void loginAndCreateSession(final AbstractView pOriginatingView, final String pUser, final String pPassword) {
		Runnable wRun = new Runnable() {
			@Override
			public void run() {
				// Credentials are stored before login so the application call can use them.
				Application.getInstance().setLoginCredentials(pUser, pPassword);
				try {
					// A failed login result stops here, so no session is created.
					WSLoginResult wLogin = LoginViewController.this.getCvApplication().login("LIMITED_ACCESS");
					if (wLogin.isException()) {
						LoginViewController.this.getDisplayImpl().displayError("Login Error", wLogin.getException());
					} else {
						WSCreateSessionResult wSessionResult = Application.getInstance().createSession();
						if (wSessionResult.isException()) {
							LoginViewController.this.getDisplayImpl().displayError("Login Error", wSessionResult.getException());
						} else {
							//re-direct to home page
							LoginViewController.this.getCvApplication().getApplicationProvider().redirectToHomePage();
						}						
					}
				} catch (Throwable wThrowable) {
					LoginViewController.this.getDisplayImpl().displayError("Login Error", wThrowable);
				}
			}
		};
		// The display decides how and when the work runs while showing the given title and status
		// text.
		getDisplayImpl().doWithStatus(wRun, "Log In", "Logging in ...");
	}
	    
}
