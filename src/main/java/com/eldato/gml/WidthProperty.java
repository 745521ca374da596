/*
 * Holds a width given in one of three forms: a number of dp, a percentage of the parent width, or
 * a "@const/" key resolved through the top GML's constants for the property's orientation on every
 * read. Parsing and resolution both write into one shared ComplexSize, and asPixels, getRawSize
 * and isPercentDefinition compute their results from it.
 */
package com.eldato.gml;

import com.eldato.android.util.DisplayUtil;

public class WidthProperty extends GMLProperty 
{
	public static enum Type { discrete, percent }
	private class ComplexSize { public Integer size; public Type type; }
	
	public String getConstantKey() { return fConstantKey; }
	
	/**
	 * A reused buffer: complexSizeFrom and getComplexSize overwrite this same object and return it
	 * on every call.
	 */
	private ComplexSize fInternalComplexSize = new ComplexSize();
	private String fConstantKey;
	private Integer fSize;
	private Type fType;
	
	
	public WidthProperty(CascadingGML pGML, String pSizeString) throws GMLException
	{
		super(pGML);
		if (pSizeString.startsWith("@const/")) fConstantKey = pSizeString;
		else
		{
			ComplexSize wCS = complexSizeFrom(pSizeString);
			fSize = wCS.size;
			fType = wCS.type;
		}
	}
	
	public WidthProperty(Integer pSize, Type pType)
	{
		super(null);
		fSize = pSize;
		if (pType == null) fType = Type.discrete;
		else fType = pType;
	}
	
	private static Type typeFromString(String pTypeString)
	{
		Type wAnswer = null;
		if (pTypeString != null && pTypeString.equals("%")) wAnswer = Type.percent;
		return wAnswer;
	}
	
	/**
	 * Takes effect only when no constant key is set, since getComplexSize otherwise re-reads the
	 * constant.
	 */
	public void adjustRawSize(Integer pNewSize)
	{
		fSize = pNewSize;
	}
	
	public FieldWidthProperty asFieldWidthProperty()
	{
		FieldWidthProperty.Type wType = isPercentDefinition() ? FieldWidthProperty.Type.percent : FieldWidthProperty.Type.discrete ;
		return new FieldWidthProperty(getRawSize(),wType);
	}
	
	public Integer asPixels(int pParentWidth)
	{
		ComplexSize wCS = getComplexSize();
		
		int wAnswer;
		if (wCS.type == Type.percent)
		{
			final double wPercentToFraction = .01;
			// The result is truncated toward zero: 33% of 250 is 82.5, returned as 82.
			wAnswer = (int)(wCS.size * pParentWidth * wPercentToFraction);
	    }
		else 
		{
			// a known parent width caps the discrete size
			if (pParentWidth > 0) wAnswer = Math.min(pParentWidth, DisplayUtil.dpToPixels(wCS.size));
			else wAnswer = DisplayUtil.dpToPixels(wCS.size);

		}
	    return wAnswer; 
	}
	
	public Boolean isPercentDefinition()
	{
		ComplexSize wCS = getComplexSize();
		return  wCS.type != null && wCS.type == Type.percent;
	}
	
	public Integer getRawSize()
	{
		return getComplexSize().size;
	}
	
	private ComplexSize complexSizeFrom(String pSizeString)
	{
		String wNumberString = pSizeString;
		if (pSizeString.length() > 1)
		{
			// Only a trailing "%" marks a percent, checked after lowercasing; a one-character
			// string is always read as a discrete number.
			String wTypeString = pSizeString.substring(pSizeString.length()-1).toLowerCase();
			fInternalComplexSize.type = typeFromString(wTypeString);
			if (fInternalComplexSize.type == null) fInternalComplexSize.type = Type.discrete;
			else wNumberString = pSizeString.substring(0,pSizeString.length()-1);
		}
		else fInternalComplexSize.type = Type.discrete;
		
		fInternalComplexSize.size = Integer.parseInt(wNumberString.trim());

		return fInternalComplexSize;
	}
	
	private ComplexSize getComplexSize()
	{
		if (fConstantKey != null) complexSizeFrom(getGML().getTopGML().getConstant(getOrientation(), fConstantKey));
		else
		{
			fInternalComplexSize.size = fSize;
			fInternalComplexSize.type = fType;
		}
		return fInternalComplexSize;
	}
}
