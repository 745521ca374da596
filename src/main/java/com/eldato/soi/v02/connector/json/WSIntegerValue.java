/*
 * Wraps an integer property value in its string form and parses it back to an Integer on demand
 * through toNativeValue.
 */
package com.eldato.soi.v02.connector.json;

public class WSIntegerValue extends WSPropertyValue
{
	/*
	 * Private Members
	 */
	private String fStringValue;

	/*
	 * Constructors
	 */
	public WSIntegerValue() {}

	public WSIntegerValue(Integer pInteger)
	{
		// String.valueOf on a null Integer stores the text "null", which toNativeValue would then
		// be unable to parse.
		setStringValue(String.valueOf(pInteger));
	}

	public WSIntegerValue(String pStringValue)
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
	public final Integer toNativeValue()
	{
		// throws a java.lang.NumberFormatException if a parse error occurs
		return Integer.valueOf(getStringValue());
	}

	@Override
	public String toString()
	{
		return getStringValue();
	}
}
