/*
 * Receives error messages and ordinary log messages, each tagged with the caller's name.
 */
package com.eldato.soi.v02.connector.json;

public interface LoggerDelegate
{
	void logError(String pCaller, String pMessage);

	void logMessage(String pCaller, String pMessage);

}
