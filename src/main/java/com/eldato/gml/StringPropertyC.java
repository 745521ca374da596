/*
 * Adds nothing to StringProperty and passes the same arguments through.
 */
package com.eldato.gml;

public class StringPropertyC extends StringProperty{

	public StringPropertyC(CascadingGML pGML, String pValue) {
		super(pGML, pValue);
	}

}
