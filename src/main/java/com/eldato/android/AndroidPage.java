/*
 * Binds a page to its view controller by handle only. The controller is looked up from the
 * Application singleton on each getViewController call, so the page always sees whatever
 * controller is currently registered under that handle.
 */
package com.eldato.android;

import android.app.Activity;

import com.selnero.java.client.Application;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.view.AbstractControlledView;

/**
 * Platform-neutral view bound to a view controller by its handle.
 */
public class AndroidPage implements AbstractControlledView
{
	private String fViewControllerHandle;
	private Activity fActivity;
	
	public AndroidPage(String pViewControllerHandle) {
        
		fViewControllerHandle = pViewControllerHandle;
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	
	public Application getCvApplication()               {  
		return Application.getInstance(); 
	}

	@Override
	public AbstractViewController getViewController()   {  
		// No reference is held; each call resolves the handle again through the application.
		return getCvApplication().getViewController(fViewControllerHandle); 
	}

	@Override
	public String getViewControllerHandle()             { return fViewControllerHandle; }

	///////////////////////////////////////////////////////////////////////////

	public void compose()                               {  
	}

}
