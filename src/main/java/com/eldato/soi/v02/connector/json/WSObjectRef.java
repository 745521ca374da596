/*
 * Reference to an object by id with an optional description; equality and hashing use only the id,
 * and toNativeValue turns it into an ObjectRef.
 */
package com.eldato.soi.v02.connector.json;

import com.eldato.soi.v02.connector.util.StringUtil;

public class WSObjectRef extends WSPropertyValue
{
	/*
	 * Private Members
	 */
	private String fDescription;
	private String fObjectId;

	/*
	 * Constructors
	 */
	public WSObjectRef() {}

	public WSObjectRef(String pObjectId)
	{
		// Only this constructor rejects a null id; the no-argument and two-argument constructors
		// accept one.
		if (pObjectId == null) throw new NullPointerException("Object Id cannot be null.");
		setObjectId(pObjectId);
	}

	public WSObjectRef(String pObjectId, String pDescription)
	{
		setObjectId(pObjectId);
		setDescription(pDescription);
	}

	/*
	 * Override Support
	 */
	@Override
	public boolean equals(Object pObject)
	{
		boolean wAnswer;

		wAnswer = false;
		if (pObject instanceof WSObjectRef)
		{
			// Descriptions are ignored, so two refs with id "A1" and different descriptions are
			// equal; StringUtil.isEqual compares the ids.
			wAnswer = StringUtil.isEqual(getObjectId(), ((WSObjectRef) pObject).getObjectId());
		}
		return wAnswer;
	}

	/*
	 * Public Properties
	 */
	public final String getDescription()
	{
		return fDescription;
	}

	public final void setDescription(String pDescription)
	{
		fDescription = pDescription;
	}

	public final String getObjectId()
	{
		return fObjectId;
	}

	public final void setObjectId(String pObjectId)
	{
		fObjectId = pObjectId;
	}

	/*
	 * Public Methods
	 */
	@Override
	public int hashCode()
	{
		// A null id hashes to 0 instead of throwing.
		return getObjectId() == null ? 0 : getObjectId().hashCode();
	}

	@Override
	public ObjectRef toNativeValue()
	{
		return new ObjectRef(getObjectId(), getDescription());
	}

	@Override
	public String toString()
	{
		// A null id prints as empty text before the colon; for example, id "A1" with description
		// "Main" gives "A1:Main".
		return (getObjectId() == null ? "" : getObjectId())
				+ ":"
				+ getDescription();
	}
}
