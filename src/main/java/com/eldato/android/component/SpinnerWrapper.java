/*
 * Pairs a value with its display text for spinner lists. toString returns the text, so adapters
 * that call it show the description. Equality and hash code go by the wrapped object alone, so two
 * wrappers holding equal objects with different text are equal.
 */
package com.eldato.android.component;

import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.PropertyFormatter;

@SuppressWarnings("unchecked")
public class SpinnerWrapper {

	public SpinnerWrapper(Object pObject, String pDescription) {
		super();
		fObject = pObject;
		fDescription = pDescription;
	}

	/**
	 * A null object gets the NONE description; otherwise the text comes from PropertyFormatter for
	 * the given property.
	 */
	public SpinnerWrapper(Object pObject, WSPropertyDef pPropertyDef) {
		super();
		fObject = pObject;
		if (pObject == null) {
			fDescription = NONE;
		} else {
			fDescription = PropertyFormatter.formatProperty(pObject,
					pPropertyDef, false);
		}
	}

	public String getDescription() {
		return fDescription;
	}

	public Object getObject() {
		return fObject;
	}

	@Override
	public String toString() {
		return fDescription;
	}
	
	@Override
	public boolean equals(Object pObject) {
		// Two null objects are equal. A null on one side only is unequal whichever side it is on.
		boolean wAnswer = false;
		if (pObject != null && pObject instanceof SpinnerWrapper) {
			SpinnerWrapper wSW = (SpinnerWrapper) pObject;
			if (wSW.getObject() == null && getObject() == null) {
				wAnswer = true;
			} else if (getObject() != null) {
				wAnswer = getObject().equals(((SpinnerWrapper) pObject).getObject());
			}
		}
		return wAnswer;
	}
	
	@Override
	public int hashCode() {
		// A null object hashes to 0, which matches equals treating all null wrappers as equal.
		int wAnswer = 0;
		if (getObject() != null) {
			wAnswer = getObject().hashCode();
		}
		return wAnswer;
	}

	protected String fDescription;
	protected Object fObject;
	protected static String NONE = "";

}
