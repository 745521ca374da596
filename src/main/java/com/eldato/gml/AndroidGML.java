/*
 * Holds Android-specific styling for a GML tree: colors for the action bar, detail and list views,
 * panels and selectors, plus a few boolean switches. importAttribute maps each known attribute
 * name to its field, decoding single colors, color arrays or booleans through inherited helpers.
 * It passes any other name up to CascadingGML. Decoding and superclass errors are rethrown only
 * when strict mode is on.
 */
package com.eldato.gml;

public class AndroidGML extends CascadingGML {

	/**
	 * Fields declared as arrays are filled by decodeColorArray and take several colors; single
	 * StringProperty fields take one color from decodeColor.
	 */
	public StringProperty[] actionBarBackgroundColor;
	public StringProperty[] actionBarTabBackgroundColor;
	public StringProperty actionBarTitleTextColor;
	
	public StringProperty[] detailConstantBackgroundColor;
	public StringProperty detailConstantTextColor;
	public StringProperty detailLabelTextColor;
	public StringProperty detailTextColor;
	
	public StringProperty panelSelectorIndicatorColor;
	public StringProperty panelSelectorTextColor;
	
	public StringProperty[] listHeaderBackgroundColor;
	public StringProperty listHeaderTextColor;
	public StringProperty listItemSelectedColor;
	public StringProperty listLabelTextColor;
	/**
	 * The only ColorProperty field, carrying an alpha that importAttribute sets to 0 for
	 * "transparent" and 1 otherwise.
	 */
	public ColorProperty listSeparatorColor;
	public StringProperty listTextColor;
	
	/**
	 * These boolean defaults hold until an attribute value other than "undefined" replaces them;
	 * the color fields stay null until set.
	 */
	public Boolean honorUserPreferenceTextSize = false;
	public StringProperty panelBorderColor;
	public StringProperty[] panelColor;
	public StringProperty[] panelGutterColor;
	public StringProperty sectionTitleTextColor;
	
	public StringProperty workbenchSelectorIndicatorColor;
	public StringProperty workbenchSelectorTextColor;
	
	public Boolean showPanelBorder = true;
	
	public Boolean useFullButtonHeight = false;
	
	/**
	 * TRANSPARENT is recognised only for listSeparatorColor; UNDEFINED turns an import of any
	 * attribute handled here into a no-op.
	 */
	static public final String TRANSPARENT = "transparent";
	static public final String UNDEFINED = "undefined";

	
	public AndroidGML(TopGML pTopGML) {
		
		super(pTopGML);
	}

	public boolean isAndroid() {return true;}
	
	/**
	 * This exception is thrown directly, so nesting under android fails even outside strict mode.
	 */
	public void addElement(CascadingGML pElement, String pStyleNames) throws GMLException {
		
		throw new GMLException("Invalid heirarchy.  android may not have children.");
	}

	/**
	 * pIsSingleAttributeImport decides whether a name not handled here is an error. When it is
	 * true, any such name other than strictMode is rejected after the superclass has processed it.
	 */
	public void importAttribute(String pAttributeName, String pAttributeValue, Boolean pIsSingleAttributeImport) throws GMLException {
		
		try {
			
			// Every branch leaves its field as it was for "undefined", including the defaults of
			// the boolean fields. A field is assigned only after decoding succeeds, so a decode
			// exception leaves the old value in place.
			if(pAttributeName.equals("actionBarBackgroundColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					actionBarBackgroundColor = this.decodeColorArray(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("actionBarTabBackgroundColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					actionBarTabBackgroundColor = this.decodeColorArray(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("actionBarTitleTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					actionBarTitleTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("detailConstantBackgroundColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					detailConstantBackgroundColor = this.decodeColorArray(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("detailConstantTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					detailConstantTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("detailLabelTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					detailLabelTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("detailTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					detailTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("panelSelectorIndicatorColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					panelSelectorIndicatorColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("panelSelectorTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					panelSelectorTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			}else	if(pAttributeName.equals("listHeaderBackgroundColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					listHeaderBackgroundColor = this.decodeColorArray(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("listHeaderTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					listHeaderTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("listItemSelectedColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					listItemSelectedColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("listLabelTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					listLabelTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("listSeparatorColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					// "transparent" becomes color "000000" with alpha 0, fully transparent; any
					// other value is decoded as a color and given full opacity, alpha 1.
					if (pAttributeValue.equals(TRANSPARENT)) {
						float wAlpha = 0;
						listSeparatorColor = new ColorProperty(this, "000000", wAlpha);
					} else {
						StringProperty wTemp = this.decodeColor(pAttributeValue, pAttributeName);
						float wAlpha = (float)1;
						listSeparatorColor = new ColorProperty(this, wTemp.getValue(), wAlpha);
					}
				}
			} else	if(pAttributeName.equals("listTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					listTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("honorUserPreferenceTextSize")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					honorUserPreferenceTextSize = this.decodeBoolean(pAttributeValue);
				}
			} else	if(pAttributeName.equals("panelBorderColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					panelBorderColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("panelColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					panelColor = this.decodeColorArray(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("panelGutterColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					panelGutterColor = this.decodeColorArray(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("sectionTitleTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					sectionTitleTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("workbenchSelectorIndicatorColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					workbenchSelectorIndicatorColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("workbenchSelectorTextColor")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					workbenchSelectorTextColor = this.decodeColor(pAttributeValue, pAttributeName);
				}
			} else	if(pAttributeName.equals("showPanelBorder")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					showPanelBorder = this.decodeBoolean(pAttributeValue);
				}
			} else if(pAttributeName.equals("useFullButtonHeight")) {
				if(!pAttributeValue.equals(UNDEFINED)) {
					useFullButtonHeight = this.decodeBoolean(pAttributeValue);
				}
			} else {
				
				// Names not listed above still reach CascadingGML, so shared attributes take
				// effect during a multi-attribute import; in a single-attribute import the
				// exception below follows even though the superclass already handled the name.
				super.importAttribute(pAttributeName, pAttributeValue, pIsSingleAttributeImport);
			
				if(!pAttributeName.equals("strictMode")) {

					if(pIsSingleAttributeImport) throw new GMLException("Property not allowed for android: " + pAttributeName);
				}
			}
		} catch(GMLException wExc) {
			
			// Outside strict mode every GMLException caught here is dropped silently, so a bad
			// value just leaves its field unchanged.
			if(this.strictMode) {
				
				throw wExc;
			}
		}
	}
}
