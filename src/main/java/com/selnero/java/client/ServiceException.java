/*
 * Checked exception carrying a user-facing message and, optionally, the originating WSException
 * and a text form of the original stack trace. Both static reThrow methods convert a caught
 * exception into one and always throw it, so they never return normally.
 */
package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.WSException;

import java.util.Arrays;

public class ServiceException extends Exception
{
	private static final long serialVersionUID = 1L; // Suppress compiler warning
	private WSException fWsException; // Filled if thrown as a result of WSExecption
	private String fOriginStackTrace; // Stack trace of the originating exception

	public ServiceException(String pMessage) {
		this(pMessage, (String) null);
	}

	/**
	 * Leaves fWsException null, so getWsException returns null for exceptions built this way.
	 */
	public ServiceException(String pMessage, String pStackTrace) {
		super(pMessage);
		fOriginStackTrace = pStackTrace;
	}

	public ServiceException(String pMessage, WSException pWsException, String pStackTrace) {
		super(pMessage);
		fWsException = pWsException;
		fOriginStackTrace = pStackTrace;
	}

	public static void reThrow(Exception pE) throws ServiceException {

		System.out.println(pE.getStackTrace());
		
		// The message comes from Application's lookup for the exception, joined by
		// flattenMessages; the stack trace is kept in the Arrays.toString form of its elements.
		String[] wMessages = Application.getInstance().getMessagesForException(pE);

		throw new ServiceException(flattenMessages(wMessages), Arrays.toString(pE.getStackTrace()));
	}

	public static void reThrow(WSException pE) throws ServiceException {

		System.out.println(pE.getStackTrace());
		
		String wText = pE.getMessage();
		// A null or empty server message is replaced so the thrown exception always has text.
		if ((wText == null) || (wText.length() == 0))
			wText = "Server Exception";

		throw new ServiceException(wText, pE, pE.getStackTrace());
	}

	private static String flattenMessages(String[] pMessages) {
		// Joins with newlines; an empty array gives a null message, and a leading empty string
		// adds no separator, so "" then x gives just x.
		StringBuffer wSB = new StringBuffer();

		String wMessage = null;
		for (int wI = 0; wI < pMessages.length; wI++) {
			if (wSB.length() > 0)
				wSB.append('\n');
			wSB.append(pMessages[wI]);
		}
		if (wSB.length() > 0)
			wMessage = wSB.toString();

		return wMessage;
	}

	public String getOriginStackTrace(){
		return (fOriginStackTrace);
	}
	
	public WSException getWsException() {
		return (fWsException);
	}

}
