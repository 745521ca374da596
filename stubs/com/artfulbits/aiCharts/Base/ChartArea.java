/* Stand-in for aiCharts ChartArea: a named part of the chart with an X and a Y axis; its bounds are its share of the view. */
package com.artfulbits.aiCharts.Base;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class ChartArea {
	final ChartEngine fChart;
	private final String fName;
	private final ChartAxis fXAxis = new ChartAxis(this, true);
	private final ChartAxis fYAxis = new ChartAxis(this, false);

	ChartArea(ChartEngine pChart, String pName) {
		fChart = pChart;
		fName = pName;
	}

	public String getName() {
		return fName;
	}

	public ChartAxis getDefaultXAxis() {
		return fXAxis;
	}

	public ChartAxis getDefaultYAxis() {
		return fYAxis;
	}

	/** In pixels of the view. */
	public Rect getBounds() {
		return fChart.boundsOf(this);
	}

	/** The chart's series that are shown in this area. */
	List<ChartSeries> series() {
		List<ChartSeries> wAnswer = new ArrayList<ChartSeries>();
		for (ChartSeries wSeries : fChart.getSeries()) {
			if (fChart.areaOf(wSeries) == this) {
				wAnswer.add(wSeries);
			}
		}
		return wAnswer;
	}
}
