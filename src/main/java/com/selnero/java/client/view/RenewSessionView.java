/*
 * A view that is composed and can be given a message string to show.
 */
package com.selnero.java.client.view;

public interface RenewSessionView extends AbstractView {
	
	public void setMessage(String pMessage);
	
}
