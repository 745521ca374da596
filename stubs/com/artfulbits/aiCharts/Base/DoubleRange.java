/* Stand-in for aiCharts DoubleRange: a range of doubles from Minimum to Maximum. */
package com.artfulbits.aiCharts.Base;

public class DoubleRange {
	public double Minimum;
	public double Maximum;

	public DoubleRange(double pMinimum, double pMaximum) {
		Minimum = pMinimum;
		Maximum = pMaximum;
	}
}
