/*
 * Holds a code and description pair that is parsed from, and printed as, "code:description";
 * equality and hashing look at the code alone and ignore the description.
 */
package com.eldato.soi.v02.connector.json;

public class CodeRef
{
	private String fCode;
	private String fDescription;

	public CodeRef(String pFormattedValue)
	{
		// Splits at the first colon: "A1:Red" gives code "A1" and description "Red", ":Red" gives
		// a null code, and "A1:" gives an empty description.
		int wIndex = pFormattedValue.indexOf(':');
		setCode(wIndex == 0 ? null : pFormattedValue.substring(0, wIndex));
		wIndex++;
		if (wIndex < pFormattedValue.length())
			setDescription(pFormattedValue.substring(wIndex));
		else
			setDescription("");
	}

	public CodeRef(String pCode, String pDescription)
	{
		setCode(pCode);
		setDescription(pDescription);
	}

	public boolean equals(Object pObject)
	{
		boolean wAnswer = false;
		if (pObject instanceof CodeRef)
		{
			CodeRef wOther = (CodeRef) pObject;
			// Two non-null codes compare by value; if either is null, the refs are equal only when
			// both codes are null.
			if (this.getCode() != null && wOther.getCode() != null)
			{
				wAnswer = this.getCode().equals(wOther.getCode());
			}
			else if (this.getCode() == wOther.getCode())
			{
				wAnswer = true;
			}
			else
			{
				wAnswer = false;
			}
		}
		return wAnswer;
	}

	public final String getCode()
	{
		return fCode;
	}

	private void setCode(String pCode)
	{
		fCode = pCode;
	}

	public final String getDescription()
	{
		return fDescription;
	}

	private void setDescription(String pDescription)
	{
		fDescription = pDescription;
	}

	public int hashCode()
	{
		int wAnswer = 1;
		// A null code hashes to 1, which matches equals, since equals treats all null-code refs as
		// equal.
		if (this.getCode() != null)
		{
			wAnswer = this.getCode().hashCode();
		}
		return wAnswer;
	}

	public String toString()
	{
		// A null code prints as empty, so the result is ":Red", which the string constructor reads
		// back as a null code.
		return ("" + (this.getCode() == null ? "" : this.getCode()) + ":" + this.getDescription());
	}
}
