/*
 * Callback that AbstractViewController.close invokes on each registered listener before closing.
 */
package com.selnero.java.client.controller.view;

public interface ControlledViewListener {

	public void onControllerClosing();

}
