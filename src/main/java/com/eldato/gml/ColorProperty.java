/*
 * Wraps a color string with an alpha from 0 to 1 inclusive and converts both into an int color
 * number through DataAnnotation.
 */
package com.eldato.gml;

import com.selnero.java.client.model.DataAnnotation;

public class ColorProperty extends StringProperty {

	private float fAlpha;
	
	public ColorProperty(CascadingGML pGML, String pValue, float pAlpha) {
		
		super(pGML, pValue);
		
		if(pAlpha < 0 || pAlpha > 1) throw new RuntimeException("Alpha mustbe >= 0 or <= 1");
		
		fAlpha = pAlpha;
	}
	
	public float getAlpha() { return fAlpha; }
	
	public int toColorNumber() {
		
		return DataAnnotation.toColorNumber(this.getValue(), fAlpha);
	}
}
