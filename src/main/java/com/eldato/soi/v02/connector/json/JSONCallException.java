/*
 * An unchecked exception for connector call failures, such as a missing method or a queued call
 * rejected after an abort.
 */
package com.eldato.soi.v02.connector.json;

public class JSONCallException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public JSONCallException()
	{
		super();
	}

	public JSONCallException(String pArg0)
	{
		super(pArg0);
	}

	public JSONCallException(Throwable pArg0)
	{
		super(pArg0);
	}

	public JSONCallException(String pArg0, Throwable pArg1)
	{
		super(pArg0, pArg1);
	}
}
