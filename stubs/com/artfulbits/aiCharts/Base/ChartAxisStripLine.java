/* Stand-in for aiCharts ChartAxisStripLine: a band across the chart at a place on an axis (start and width in axis units) and its colour. */
package com.artfulbits.aiCharts.Base;

public class ChartAxisStripLine {
	private int fColor;
	private double fStart;
	private double fWidth;

	public void setColor(int pColor) {
		fColor = pColor;
	}

	public double getStart() {
		return fStart;
	}

	public double getWidth() {
		return fWidth;
	}

	public void setStart(double pStart) {
		fStart = pStart;
	}

	public void setWidth(double pWidth) {
		fWidth = pWidth;
	}
}
