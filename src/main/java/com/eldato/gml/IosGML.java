/*
 * A leaf GML element for iOS-specific content: isIOS answers true, any attempt to add a child
 * throws a GMLException, and every attribute passed to importAttribute is discarded.
 */
package com.eldato.gml;

public class IosGML extends CascadingGML {

	public static final String UNDEFINED = "undefined";
	public IosGML(TopGML pTopGML) {
		super(pTopGML);
	}
    
    public boolean isIOS() {
        return true;
    }

	public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
		throw new GMLException("Invalid heirarchy.  ios may not have children.");
	}

	public void importAttribute(String pAttributeName,
			String pAttributeValue, Boolean wIsSingleAttributeImport) throws GMLException {
        // Attributes are ignored
	}

}
