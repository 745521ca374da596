/* Stand-in for aiCharts ChartTypes: the chart type classes by name, for new ChartSeries(name, type). */
package com.artfulbits.aiCharts.Types;

public final class ChartTypes {
	public static final Class<ChartColumnType> Column = ChartColumnType.class;
	public static final Class<ChartStackedColumnType> StackedColumn = ChartStackedColumnType.class;
	public static final Class<ChartLineType> Line = ChartLineType.class;
	public static final Class<ChartBubbleType> Bubble = ChartBubbleType.class;
	public static final Class<ChartPieType> Pie = ChartPieType.class;

	private ChartTypes() {
	}
}
