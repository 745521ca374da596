/*
 * Represents a named style element without children. Importing its name attribute resolves the
 * value and registers this style with the top-level GML under that name, qualifiers are rejected
 * in strict mode, and other attributes go to the parent import. Outside strict mode any
 * GMLException raised during import is swallowed, so a bad attribute is skipped silently.
 */
package com.eldato.gml;

public class StyleGML extends CascadingGML {

	public String name;

	public StyleGML(TopGML pTopGML) {
		super(pTopGML);
	}

	public boolean isStyle(){
		return true;
	}

	public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
		throw new GMLException("Invalid heirarchy.  Styles may not have children");
	}

	public void importAttribute(String pAttributeName, String pAttributeValue, Boolean wIsSingleAttributeImport) throws GMLException {
		try {
			if(pAttributeName.equals("name")){
				name = new StringProperty(this, pAttributeValue).getValue();

				//register the style for future calls
				getTopGML().addStyle(name, this);
			} else if(pAttributeName.equals("qualifiers")){
				if(strictMode){
					throw new GMLException("Qualifiers are not currently supported on Style.  You may use constants on the Style for qualified content.");
				} else {
					//ignore
				}
			} else {
				super.importAttribute(pAttributeName, pAttributeValue, wIsSingleAttributeImport);
			}
		} catch (GMLException wExc) {
			if(strictMode){
				throw wExc;
			}
		}		
	}
}
