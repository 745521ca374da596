/* Stand-in for aiCharts ChartLineType: the chart type of a line chart, and its attribute key. */
package com.artfulbits.aiCharts.Types;

import com.artfulbits.aiCharts.Base.ChartType;

public class ChartLineType extends ChartType {
	/** Pixels from a point within which a tap hits it (a number). */
	public static final String HIT_RADIUS = "LineHitRadius";
}
