/*
 * Wraps a code and a description as a property value, which toNativeValue turns into a CodeRef.
 * Equality and hashing look at the code alone, and equals also accepts a CodeRef, so the
 * description never affects comparisons.
 */
package com.eldato.soi.v02.connector.json;

import com.eldato.soi.v02.connector.util.StringUtil;

/**
 * Java DGOI server CodeRef.
 */
public class WSCodeRef extends WSPropertyValue {

	private String fCode;
	private String fDescription;

	public WSCodeRef() {
		// no-op
	}

	/**
	 * Only this constructor refuses a null code; the two-argument form stores whatever it is
	 * given.
	 */
	public WSCodeRef(String pCode) {
		if (pCode == null)
			throw new NullPointerException("Object Id cannot be null.");
		this.setCode(pCode);
	}
	
	public WSCodeRef(String pCode, String pDescription) {
		this.setCode(pCode);
		this.setDescription(pDescription);
	}

	/** The equality test. @see java.lang.Object#equals(java.lang.Object) */
	@Override
	public boolean equals(Object pObject) {
		// For example WSCodeRef("A", "x") equals WSCodeRef("A", "y"), and any object that is
		// neither a WSCodeRef nor a CodeRef compares unequal.
		boolean wAnswer = false;
		if (pObject instanceof WSCodeRef) {
			wAnswer = StringUtil.isEqual(this.getCode(), ((WSCodeRef) pObject).getCode());
		} else if (pObject instanceof CodeRef) {
			wAnswer = StringUtil.isEqual(this.getCode(), ((CodeRef) pObject).getCode());
		}
		return wAnswer;
	}

	/** The code. */
	public final String getCode() {
		return this.fCode;
	}

	public final void setCode(String pCode) {
		this.fCode = pCode;
	}

	/**
	 * The description, for {@link #toString} and convenience.
	 */
	public final String getDescription() {
		return this.fDescription;
	}

	public final void setDescription(String pDescription) {
		this.fDescription = pDescription;
	}

	/** The hash code. @see java.lang.Object#hashCode() */
	@Override
	public int hashCode() {
		// Derived from the code alone, matching equals, which ignores the description.
		return this.getCode().hashCode();
	}

	@Override
	public CodeRef toNativeValue() {
		return new CodeRef(this.getCode(), this.getDescription());
	}

	/** The string representation. */
	@Override
	public String toString() {
		// Code A with description x gives "A:x"; a null code becomes an empty string before the
		// colon.
		return "" + ((this.getCode() == null) ? "" : this.getCode()) + ":" + this.getDescription();
	}
}
