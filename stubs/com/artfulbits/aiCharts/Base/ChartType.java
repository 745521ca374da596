/* Stand-in for aiCharts ChartType: base of the chart type classes (Types.*); a series holds one. */
package com.artfulbits.aiCharts.Base;

public abstract class ChartType {
}
