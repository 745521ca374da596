package com.eldato.soi.v02.connector.json;

import java.net.URL;

/**
 * URL helpers for telling local files from other locations.
 * 
 */

public class LocalFileUtil
{
	/********************************************************************************************************************
	 * IsLocalFile This checks for absolute paths as well, not just "file:/" urls
	 * 
	 **********************************************************************************************/
	public static boolean isLocalFile(String pURLString)
	{
		boolean wAnswer = false;
		if (pURLString != null)
		{
			// A leading slash counts as local without being parsed, so "/tmp/a" is true but
			// "tmp/a" is false.
			if (pURLString.startsWith("/"))
				wAnswer = true;
			else if (pURLString != null && (!pURLString.isEmpty()))
			{
				try
				{
					URL wURL = new URL(pURLString);
					wAnswer = isLocalFile(wURL);
				}
				catch (Throwable ex)
				{
					// An unparsable URL is not treated as local
					ex.printStackTrace();
				}
			}
		}
		return wAnswer;
	}

	public static boolean isLocalFile(URL pURL)
	{
		boolean wAnswer = false;
		String wProtocol = pURL.getProtocol();
		if (wProtocol != null)
			if (wProtocol.equalsIgnoreCase("file"))
				wAnswer = true;

		return wAnswer;
	}

}
