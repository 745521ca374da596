/* Stand-in for aiCharts ChartPieType: the chart type of a pie chart, and its attribute key. */
package com.artfulbits.aiCharts.Types;

import com.artfulbits.aiCharts.Base.ChartType;

public class ChartPieType extends ChartType {
	/** Pixels a pie slice is pulled out by (a number). */
	public static final String EXPAND_RADIUS = "PieExpandRadius";
}
