package com.selnero.java.client.view;

/**
 * A view that is not bound to a view controller.
 *
 */
public interface ServiceErrorView extends AbstractView {
	
	
}
