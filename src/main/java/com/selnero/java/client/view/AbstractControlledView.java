package com.selnero.java.client.view;

import com.selnero.java.client.controller.view.AbstractViewController;

/**
 * A controlled application view.
 *
 */
public interface AbstractControlledView extends AbstractView {

	/**
	 * @return the view controller registered with this view
	 */
	public AbstractViewController getViewController();
	
	/**
	 * @return the view controller handle for this view
	 */
	public String getViewControllerHandle();
}
