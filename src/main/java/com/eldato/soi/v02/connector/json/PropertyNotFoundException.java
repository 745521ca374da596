/*
 * Unchecked exception with the four usual constructors, so callers need not declare it;
 * serialVersionUID is fixed at 1.
 */
package com.eldato.soi.v02.connector.json;

public class PropertyNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PropertyNotFoundException() {
	}

	public PropertyNotFoundException(String pArg0) {
		super(pArg0);
	}

	public PropertyNotFoundException(Throwable pArg0) {
		super(pArg0);
	}

	public PropertyNotFoundException(String pArg0, Throwable pArg1) {
		super(pArg0, pArg1);
	}

}
