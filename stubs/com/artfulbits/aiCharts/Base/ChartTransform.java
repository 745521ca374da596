/* Stand-in for aiCharts ChartTransform: maps a series' values to pixels, linearly from its area's visible axis ranges onto the area's bounds (Y upwards). */
package com.artfulbits.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;

public class ChartTransform {
	private final ChartArea fArea;

	private ChartTransform(ChartArea pArea) {
		fArea = pArea;
	}

	/** The series must have been added to a chart. */
	public static ChartTransform create(ChartSeries pSeries) {
		return new ChartTransform(pSeries.fChart.areaOf(pSeries));
	}

	public void getPoint(double pX, double pY, PointF pOut) {
		Rect wBounds = fArea.getBounds();
		ChartAxisScale wX = fArea.getDefaultXAxis().getScale();
		ChartAxisScale wY = fArea.getDefaultYAxis().getScale();
		pOut.x = (float) (wBounds.left + (pX - wX.getVisibleMinimum()) / wX.getVisibleSize() * wBounds.width());
		pOut.y = (float) (wBounds.bottom - (pY - wY.getVisibleMinimum()) / wY.getVisibleSize() * wBounds.height());
	}
}
