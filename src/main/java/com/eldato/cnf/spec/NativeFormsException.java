/*
 * Unchecked exception that the spec factories throw for missing or unparsable property values, so
 * callers need not declare it.
 */
package com.eldato.cnf.spec;

public class NativeFormsException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NativeFormsException() {
		super();
	}

	public NativeFormsException(String arg0) {
		super(arg0);
	}

	public NativeFormsException(Throwable arg0) {
		super(arg0);
	}

	public NativeFormsException(String arg0, Throwable arg1) {
		super(arg0, arg1);
	}

}
