/*
 * Marks a line element and rejects every child added to it by throwing GMLException.
 */
package com.eldato.gml;

public class LineGML extends CascadingGML {

	public LineGML(TopGML pTopGML) {
		super(pTopGML);
	}

	public boolean isLine(){
		return true;
	}
	
	public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
		throw new GMLException("Invalid heirarchy.  Line may not have children.");
	}
}
