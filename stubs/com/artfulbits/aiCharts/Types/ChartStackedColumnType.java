/* Stand-in for aiCharts ChartStackedColumnType: the chart type of a stacked column chart. */
package com.artfulbits.aiCharts.Types;

import com.artfulbits.aiCharts.Base.ChartType;

public class ChartStackedColumnType extends ChartType {
}
