package com.selnero.java.client.view;

import com.selnero.java.client.controller.view.AbstractDialogViewController;

/**
 * A controlled dialog view
 *
 */
public interface DialogView extends AbstractControlledView {
	
	/**
	 * @return the dialog view controller associate with this view instance
	 */
	public AbstractDialogViewController getDialogViewController();
	
}
