/*
 * Holds an object id with a description, read from and written as "id:description"; equality and
 * hashing look at the id alone.
 */
package com.eldato.soi.v02.connector.json;

public class ObjectRef {
	private String fDescription;
	private String fObjectId;

	/**
	 * Splits at the first colon: "12:Pump" gives id "12" and description "Pump", ":Pump" gives a
	 * null id, and "12:" gives an empty description; without a colon, substring(0, -1) throws.
	 */
	public ObjectRef(String pFormattedValue){
		int wIndex = pFormattedValue.indexOf(':');
		setObjectId((wIndex==0 ? null  : pFormattedValue.substring(0, wIndex)));
		if(++wIndex<pFormattedValue.length())
			setDescription(pFormattedValue.substring(wIndex));
		else
			setDescription("");
	}

	public ObjectRef(String pObjectId, String pDescription){
		setObjectId(pObjectId);
		setDescription(pDescription);
	}

	@Override
	public boolean equals(Object pObject) {
		boolean wAnswer = false;
		if(pObject instanceof ObjectRef){
			ObjectRef wOther = (ObjectRef)pObject;
			// Two null ids count as equal, a null and a non-null id do not, and descriptions are
			// ignored, which matches hashCode.
			if(this.getObjectId()!=null && wOther.getObjectId()!=null){
				wAnswer = this.getObjectId().equals(wOther.getObjectId());
			} else if(this.getObjectId()==wOther.getObjectId()){
				wAnswer = true;
			} else {
				wAnswer = false;
			}
		}
		return wAnswer;
	}

	@Override
	public int hashCode() {
		return getObjectId()==null ? 0 : getObjectId().hashCode();
	}

	public final String getDescription() {
		return fDescription;
	}

	private void setDescription(String pDescription) {
		this.fDescription = pDescription;
	}

	public final String getObjectId() {
		return fObjectId;
	}

	private void setObjectId(String pObjectId) {
		this.fObjectId = pObjectId;
	}

	@Override
	public String toString() {
		// A null id prints as nothing, so ":Pump" parses back to a null id.
		return "" + (getObjectId()==null ? "" : getObjectId()) + ":" + getDescription();
	}

}
