/* Stand-in for aiCharts ChartBubbleType: the chart type of a bubble (and scatter) chart, and its attribute keys. */
package com.artfulbits.aiCharts.Types;

import com.artfulbits.aiCharts.Base.ChartType;

public class ChartBubbleType extends ChartType {
	/** Radius in pixels of the smallest and of the largest bubble (numbers). */
	public static final String MIN_RADIUS = "BubbleMinRadius";
	public static final String MAX_RADIUS = "BubbleMaxRadius";
}
