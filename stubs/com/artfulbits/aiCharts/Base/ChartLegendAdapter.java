/* Stand-in for aiCharts ChartLegendAdapter: says what a legend lists; SeriesItemsAdapter lists the series. No legend is drawn here, so it has no members. */
package com.artfulbits.aiCharts.Base;

public abstract class ChartLegendAdapter {

	public static class SeriesItemsAdapter extends ChartLegendAdapter {
	}
}
