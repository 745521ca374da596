package com.selnero.java.client.view;

/**
 * Root of all view interfaces; every view must implement compose().
 */
public interface AbstractView {

	/*
	 * Compose the view
	 */
	public void compose();

}
