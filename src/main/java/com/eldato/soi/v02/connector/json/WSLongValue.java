package com.eldato.soi.v02.connector.json;

/**
 * Long property value held in its wire form as a string and parsed only on demand.
 */
public class WSLongValue extends WSPropertyValue
{
	/*
	 * Private Members
	 */
	private String fStringValue;

	/*
	 * Constructors
	 */
	public WSLongValue() {}

	public WSLongValue(Long pLong)
	{
		// String.valueOf(Object) turns a null Long into "null", which toNativeValue then rejects
		// with NumberFormatException.
		setStringValue(String.valueOf(pLong));
	}

	public WSLongValue(String pStringValue)
	{
		setStringValue(pStringValue);
	}

	/*
	 * Public Properties
	 */
	public final String getStringValue()
	{
		return fStringValue;
	}

	public final void setStringValue(String pStringValue)
	{
		fStringValue = pStringValue;
	}

	/*
	 * Public Methods
	 */
	@Override
	public final Long toNativeValue()
	{
		// throws a java.lang.NumberFormatException if a parse error occurs
		return Long.valueOf(getStringValue());
	}

	/**
	 * Gives the stored string unchanged, and null when nothing was set.
	 */
	@Override
	public String toString()
	{
		return getStringValue();
	}
}
