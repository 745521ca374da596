/*
 * Keeps a decimal as its string form and builds a BigDecimal from it on demand through
 * toNativeValue.
 */
package com.eldato.soi.v02.connector.json;

import java.math.BigDecimal;

/**
 * Java DGOI server DecimalValue.
 */
public class WSDecimalValue extends WSPropertyValue {

	private String fStringValue;

	public WSDecimalValue() {
		// no-op
	}

	public WSDecimalValue(BigDecimal pBigDecimal) {
		// BigDecimal.toString keeps the scale, so 1.50 is stored as "1.50" and comes back with
		// scale 2.
		this.setStringValue(pBigDecimal.toString());
	}

	public WSDecimalValue(String pStringValue) {
		this.setStringValue(pStringValue);
	}

	/** The string value. */
	public final String getStringValue() {
		return this.fStringValue;
	}

	public final void setStringValue(String pStringValue) {
		this.fStringValue = pStringValue;
	}

	/** The native object. @see WSPropertyValue#toNativeValue() */
	@Override
	public final BigDecimal toNativeValue() {
		// A new BigDecimal is parsed on each call; a string that is not a valid decimal makes the
		// constructor throw NumberFormatException.
		return new BigDecimal(this.getStringValue());
	}

	/** The string representation. */
	@Override
	public String toString() {
		return this.getStringValue();
	}
}
