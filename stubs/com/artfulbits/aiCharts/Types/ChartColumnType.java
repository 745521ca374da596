/* Stand-in for aiCharts ChartColumnType: the chart type of a column (bar) chart. */
package com.artfulbits.aiCharts.Types;

import com.artfulbits.aiCharts.Base.ChartType;

public class ChartColumnType extends ChartType {
}
