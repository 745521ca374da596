/*
 * Holds a string attribute value. A value beginning with @const/ is kept as a constant key, which
 * getValue resolves on every call through the top-level GML for the current orientation.
 */
package com.eldato.gml;

public class StringProperty extends GMLProperty {
	
	private String fValue = null;
	private String fConstantKey = null;
	
	public StringProperty(CascadingGML pGML, String pValue){
		super(pGML);
		
		if(pValue.startsWith("@const/")){
			fConstantKey = pValue;
		} else {
			fValue = pValue;
		}
	}
	
	public String getValue(){
		String wAnswer;
		
		if(fConstantKey!=null){
			wAnswer = getGML().getTopGML().getConstant(getOrientation(), fConstantKey);
		} else {
			wAnswer = fValue;
		}
		
		return wAnswer;
	}
	
	public boolean isConstant(){ return fConstantKey!=null; }
}
