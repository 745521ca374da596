/*
 * Subtype of ServiceException whose three constructors mirror the parent's and forward to it,
 * letting callers throw or catch it separately from other ServiceException cases.
 */
package com.selnero.java.client;

import com.eldato.soi.v02.connector.json.WSException;

/**
 * Subclass of ServiceException
 */
public class ServiceExceptionNA
extends ServiceException
{
	private static final long serialVersionUID = 1L; // Suppress compiler warning

	public ServiceExceptionNA(String pMessage) {
		super(pMessage, (String) null);
	}

	public ServiceExceptionNA(String pMessage, String pStackTrace) {
		super(pMessage, pStackTrace);
	}

	public ServiceExceptionNA(String pMessage, WSException pWsException, String pStackTrace) {
		super(pMessage, pWsException, pStackTrace);
	}

}
