/*
 * Represents a tableList element, reported as a list type, that throws GMLException whenever a
 * child is added.
 */
package com.eldato.gml;

public class TableListGML extends CascadingGML {

	public TableListGML(TopGML pTopGML) {
		super(pTopGML);
	}

	public boolean isTableList(){
		return true;
	}
	
	public boolean isListType(){
		return true;
	}
	
	public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
		throw new GMLException("Invalid heirarchy.  A tableList may not have children.");
	}
}
