/* Stand-in for aiCharts ChartPoint: one data point (X and its Y values, a bubble's size being the second) with the tag, labels, colours and attributes the app sets. */
package com.artfulbits.aiCharts.Base;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ChartPoint {
	private final double fX;
	private final double[] fY;
	private final Map<String, Object> fAttributes = new HashMap<String, Object>();
	ChartSeries fSeries;
	String fAxisLabel;
	private Object fTag;
	private String fLabel;
	private Integer fBackColor;
	private Integer fBorderColor;
	private Drawable fMarkerDrawable;

	public ChartPoint(double pX, double... pY) {
		fX = pX;
		fY = pY;
	}

	public double getX() {
		return fX;
	}

	public double getY(int pIndex) {
		return fY[pIndex];
	}

	/** The series whose points this was added to. */
	public ChartSeries getSeries() {
		return fSeries;
	}

	public Object getTag() {
		return fTag;
	}

	public void setTag(Object pTag) {
		fTag = pTag;
	}

	public String getLabel() {
		return fLabel;
	}

	public void setLabel(String pLabel) {
		fLabel = pLabel;
	}

	public void setAxisLabel(String pAxisLabel) {
		fAxisLabel = pAxisLabel;
	}

	public void setBackColor(int pColor) {
		fBackColor = pColor;
	}

	/** Null takes the border off. */
	public void setBorderColor(Integer pColor) {
		fBorderColor = pColor;
	}

	public void setMarkerDrawable(Drawable pDrawable) {
		fMarkerDrawable = pDrawable;
	}

	/** pKey is one of the attribute keys of the Types classes. */
	public void setAttribute(String pKey, Object pValue) {
		fAttributes.put(pKey, pValue);
	}
}
