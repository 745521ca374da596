/*
 * Renders a throwable's full stack trace, as printStackTrace would print it, into a string.
 */
package com.eldato.cnf.spec;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceTools {
	
	private StackTraceTools() {
	}
	
	public static final String toString(Throwable pThrowable) {
		StringWriter sw = new StringWriter();
		pThrowable.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}	
}
