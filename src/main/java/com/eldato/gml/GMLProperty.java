/*
 * Holds a CascadingGML for subclasses, beside one static orientation that every instance shares
 * and that starts as portrait.
 */
package com.eldato.gml;

public class GMLProperty {

	private static String fOrientation = "portrait";

	private CascadingGML fGML;

	protected CascadingGML getGML() {

		return fGML;

	}

	public static String getOrientation() {

		return fOrientation;

	}

	public static void setOrientation(String pOrientation) {

		fOrientation = pOrientation;
		
	}

	public GMLProperty(CascadingGML pGML) {

		fGML = pGML;

	}

}
