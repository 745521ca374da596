/* Stand-in for aiCharts ChartAxisScale: an axis's real range (set, or taken from the data shown) and the zoomed part of it that is visible. */
package com.artfulbits.aiCharts.Base;

public class ChartAxisScale {
	private final ChartAxis fAxis;
	private double fMinimum = Double.NaN;
	private double fMaximum = Double.NaN;
	/** Start and size of the visible part, as fractions of the real range. */
	private double fZoomPosition = 0d;
	private double fZoomSize = 1d;

	ChartAxisScale(ChartAxis pAxis) {
		fAxis = pAxis;
	}

	public void setMinimum(double pMinimum) {
		fMinimum = pMinimum;
	}

	public void setMaximum(double pMaximum) {
		fMaximum = pMaximum;
	}

	public double getRealSize() {
		DoubleRange wReal = realRange();
		return wReal.Maximum - wReal.Minimum;
	}

	public double getVisibleMinimum() {
		return realRange().Minimum + fZoomPosition * getRealSize();
	}

	public double getVisibleMaximum() {
		return getVisibleMinimum() + getVisibleSize();
	}

	public double getVisibleSize() {
		return fZoomSize * getRealSize();
	}

	public double getZoomPosition() {
		return fZoomPosition;
	}

	public double getZoomSize() {
		return fZoomSize;
	}

	public void setZoom(double pPosition, double pSize) {
		fZoomSize = Math.max(Double.MIN_VALUE, Math.min(1d, pSize));
		fZoomPosition = Math.max(0d, Math.min(1d - fZoomSize, pPosition));
	}

	/** Multiplies the visible size by pFactor (above 1 shows more), keeping its centre where it can. */
	public void mulZoom(double pFactor) {
		double wCentre = fZoomPosition + fZoomSize / 2d;
		double wSize = Math.min(1d, fZoomSize * pFactor);
		setZoom(wCentre - wSize / 2d, wSize);
	}

	/**
	 * A minimum or maximum that is not set is taken from the values of the points shown in the axis's
	 * area (0..1 without points). An empty range is widened to one unit.
	 */
	private DoubleRange realRange() {
		double wMin = Double.POSITIVE_INFINITY;
		double wMax = Double.NEGATIVE_INFINITY;
		for (ChartSeries wSeries : fAxis.fArea.series()) {
			for (ChartPoint wPoint : wSeries.getPoints()) {
				double wValue = fAxis.fIsX ? wPoint.getX() : wPoint.getY(0);
				wMin = Math.min(wMin, wValue);
				wMax = Math.max(wMax, wValue);
			}
		}
		if (wMin > wMax) {
			wMin = 0d;
			wMax = 1d;
		}
		if (!Double.isNaN(fMinimum)) {
			wMin = fMinimum;
		}
		if (!Double.isNaN(fMaximum)) {
			wMax = fMaximum;
		}
		return new DoubleRange(wMin, wMax > wMin ? wMax : wMin + 1d);
	}
}
