/*
 * Launches an Android activity for a view controller: openView builds an intent for the activity
 * class a subclass names and starts it from the application provider's context. The intent carries
 * an AndControllerContext holding this controller's handle under VIEW_CONTROLLER_CONTEXT, which
 * the started activity can read back with AndControllerContext.retrieveContext.
 */
package com.eldato.android.view.controller;

import android.content.Intent;

import com.eldato.android.AndroidApplicationProvider;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.view.AbstractControlledView;

public abstract class AndAbstractViewController extends AbstractViewController {
	
	/**
	 * Extra key under which newIntent stores the context; retrieveContext reads the same key.
	 */
	public static final String VIEW_CONTROLLER_CONTEXT = "com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT";

	public AndAbstractViewController(String pViewControllerHandle, AbstractControlledView pView) {
		super(pViewControllerHandle);
		setView(pView);
	}
	
	@Override
	public void openView() {
		getAndroidApplicationProvider().getContext().startActivity(newIntent());
	}
	
	/************************************************************************
	 *	Internal	
	 */
	protected AndroidApplicationProvider getAndroidApplicationProvider() {
		return AndroidApplicationProvider.getInstance();
	}
	
	abstract protected Class<?> getActivityClass();
	
	protected Intent newIntent() {
		return newIntent(getActivityClass());
	}
	
	protected Intent newIntent(Class<?> pActivityClass) {
		Intent wI = new Intent(getAndroidApplicationProvider().getContext(), pActivityClass);
		// add contextual information
		wI.putExtra(VIEW_CONTROLLER_CONTEXT, new AndControllerContext(this));
		return wI;
	}
	

}
