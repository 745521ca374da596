package com.selnero.java.client.view;

import com.selnero.java.client.controller.view.EditorViewController;

/**
 * A controlled view bound to an EditorViewController
 *
 */
public interface EditorView extends DialogView {

	/**
	 * @return the specific type of view controller for an editor view.
	 */
	public EditorViewController getEditorViewController();
	
}
