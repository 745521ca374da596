package com.eldato.soi.v02.connector.json;

/**********************************************************************
 * Lets the platform of the client tell the connector how to send the information to the other side The other side
 * should use the value here to control the output levels from debug to error.
 * 
 ************************************************************************/

public class LoggerLevel
{
	/**
	 * Defaults to 0 until set. This class gives no meaning to the values, which the receiving side
	 * interprets.
	 */
	private static int fValue;

	public static final int get()
	{
		return fValue;
	}

	public static final void set(int pValue)
	{
		fValue = pValue;
	}

}
