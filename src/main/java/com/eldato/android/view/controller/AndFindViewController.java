package com.eldato.android.view.controller;

import android.content.Intent;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AndroidPage;
import com.eldato.android.activity.FindPanelActivity;
import com.eldato.soi.v02.connector.json.WSRedirection;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.controller.view.AbstractViewController;
import com.selnero.java.client.controller.view.FindViewController;

/**
 * Launches its activity the same way AndAbstractViewController does, with the same context extra,
 * while extending FindViewController.
 */
public class AndFindViewController extends FindViewController {

	public AndFindViewController(WSRedirection pRedirection, String pOriginatingModelHandle) {
		super(pRedirection, pOriginatingModelHandle);
		setView(new AndroidPage(getViewControllerHandle()));
	}

	/**
	 * Construct a find controller for the specified redirection and context item.
	 */
	public AndFindViewController(
		WSRedirection pRedirection,
		String pOriginatingModelHandle, 
		Object pItem) {

		super(pRedirection, pOriginatingModelHandle, pItem);
		setView(new AndroidPage(getViewControllerHandle()));
	}

	/**
	 * Implementation class is responsible for figuring out which Activity to launch.
	 */
	protected Class<?> getActivityClass() {
		// Always FindPanelActivity, whatever the redirection holds.
		Class<?> wAnswer;

		// TODO: refine which panel will be rendered....
		wAnswer = FindPanelActivity.intentClass();

		return wAnswer;
	}
	
	public AndroidApplicationProvider getAndApplicationProvider() {
		// Fails with ClassCastException when the application provider is not an
		// AndroidApplicationProvider.
		return (AndroidApplicationProvider) Application.getInstance().getApplicationProvider();
	}
	
	@Override
	public void openView() throws ServiceException {
		AndroidApplicationProvider.getInstance().getContext().startActivity(newIntent());
	}
	
	/**
	 * Closes the AbstractViewController registered under this controller's handle, if any.
	 */
	protected void closeViewController() {
		// Looked up by this controller's own handle; nothing happens when no controller is
		// registered under it.
		AbstractViewController wAVC = getCvApplication().getViewController(getViewControllerHandle());
		if (wAVC != null) {
			wAVC.close();
		}
	}
	
	protected Intent newIntent() throws ServiceException {
		Intent wI = new Intent(AndroidApplicationProvider.getInstance().getContext(), getActivityClass());
		// add contextual information
		wI.putExtra(AndAbstractViewController.VIEW_CONTROLLER_CONTEXT, new AndControllerContext(this));
		return wI;
	}

}
