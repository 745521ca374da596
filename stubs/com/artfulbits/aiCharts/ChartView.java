/* Stand-in for aiCharts (com.artfulbits.aiCharts) ChartView: a plain View holding a ChartEngine with the areas, series and legends the app gives it; it draws nothing. */
package com.artfulbits.aiCharts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.artfulbits.aiCharts.Base.ChartArea;
import com.artfulbits.aiCharts.Base.ChartEngine;
import com.artfulbits.aiCharts.Base.ChartLegend;
import com.artfulbits.aiCharts.Base.ChartPalette;
import com.artfulbits.aiCharts.Base.ChartSeries;

import java.util.List;

public class ChartView extends View {
	private final ChartEngine fChart = new ChartEngine(this);

	public ChartView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public ChartEngine getChart() {
		return fChart;
	}

	public List<ChartArea> getAreas() {
		return fChart.getAreas();
	}

	public ChartArea addArea() {
		return fChart.addArea();
	}

	public List<ChartSeries> getSeries() {
		return fChart.getSeries();
	}

	public List<ChartLegend> getLegends() {
		return fChart.getLegends();
	}

	public ChartPalette getPalette() {
		return fChart.getPalette();
	}

	public void setHitTestEnabled(boolean pEnabled) {
		fChart.setHitTestEnabled(pEnabled);
	}

	public void setPanning(int pPanning) {
		// Nothing is drawn, so there is nothing to pan.
	}
}
