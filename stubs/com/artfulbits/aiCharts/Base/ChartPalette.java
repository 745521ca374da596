/* Stand-in for aiCharts ChartPalette: the colour a series gets by its index, cycling through a few distinct colours. */
package com.artfulbits.aiCharts.Base;

public class ChartPalette {
	private static final int[] COLORS = { 0xff3366cc, 0xffdc3912, 0xffff9900, 0xff109618, 0xff990099, 0xff0099c6 };

	public int getColor(int pIndex) {
		return COLORS[pIndex % COLORS.length];
	}
}
