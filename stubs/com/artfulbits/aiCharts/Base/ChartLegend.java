/* Stand-in for aiCharts ChartLegend: a chart's legend, with its text paint and the adapter that would fill it. */
package com.artfulbits.aiCharts.Base;

import android.text.TextPaint;

public class ChartLegend {
	private final TextPaint fTextPaint = new TextPaint();
	private ChartLegendAdapter fAdapter;

	public TextPaint getTextPaint() {
		return fTextPaint;
	}

	public void setAdapter(ChartLegendAdapter pAdapter) {
		fAdapter = pAdapter;
	}
}
