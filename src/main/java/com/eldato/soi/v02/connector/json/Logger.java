package com.eldato.soi.v02.connector.json;

/**********************************************************************
 * Lets the platform of the client tell the connector how to send error and log information. Delegates rather than
 * directly log since we do not want to use platform specific code in this library. Other clients can also use this
 * to provide logging and error handling.
 ************************************************************************/

public class Logger
{
	/**
	 * Used whenever no delegate is set; setting null brings it back.
	 */
	private static LoggerDelegate fDefaultDelegate = new DefaultDelegate();
	private static LoggerDelegate fDelegate;

	public static final LoggerDelegate getDelegate()
	{
		return fDelegate;
	}

	public static final void setDeletate(LoggerDelegate pDelegate)
	{
		fDelegate = pDelegate;
	}

	public static final void logError(String pCaller, String pMessage)
	{
		if (fDelegate != null)
			fDelegate.logError(pCaller, pMessage);
		else
			fDefaultDelegate.logError(pCaller, pMessage);
	}

	public static final void logMessage(String pCaller, String pMessage)
	{
		if (fDelegate != null)
			fDelegate.logMessage(pCaller, pMessage);
		else
			fDefaultDelegate.logMessage(pCaller, pMessage);
	}

	private static class DefaultDelegate implements LoggerDelegate
	{
		@Override
		public void logError(String pCaller, String pMessage)
		{
			// Callers are padded to 20 characters so messages line up; longer names are left as
			// they are.
			String wPaddedCaller = this.pad(pCaller, DefaultDelegate.PAD);
			// Errors go to stderr and messages to stdout.
			System.err.println("" + wPaddedCaller + " - " + pMessage);
		}

		@Override
		public void logMessage(String pCaller, String pMessage)
		{
			String wPaddedCaller = this.pad(pCaller, DefaultDelegate.PAD);
			System.out.println("" + wPaddedCaller + " - " + pMessage);
		}

		private String pad(String pString, int pLength)
		{
			String wAnswer = pString;
			while (wAnswer.length() < pLength)
			{
				wAnswer += " ";
			}
			return wAnswer;
		}

		private static final int PAD = 20;
	}

}
