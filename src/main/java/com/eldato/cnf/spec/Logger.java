/*
 * Writes prefixed messages to standard output. Only debug output is switched off and on, by the
 * public static debugOn flag, which starts true; the other four levels always print.
 */
package com.eldato.cnf.spec;

public class Logger {
	
	public static boolean debugOn = true;

	public static final void debug(String pMessage) {
		if (debugOn) {
			System.out.println("DEBUG: " + pMessage);
		}
	}

	public static final void error(String pMessage) {
		System.out.println("ERROR: " + pMessage);
	}

	public static final void info(String pMessage) {
		System.out.println("INFO: " + pMessage);
	}

	public static final void warning(String pMessage) {
		System.out.println("WARNING: " + pMessage);
	}
	
	public static final void todo(String pMessage) {
		System.out.println("TODO: " + pMessage);
	}
}
