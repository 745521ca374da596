/* Stand-in for aiCharts ChartRenderArgs: where side-by-side columns of one type sit around their X value. */
package com.artfulbits.aiCharts.Base;

public class ChartRenderArgs {

	private ChartRenderArgs() {
	}

	/**
	 * The series of pType in pArea share one X unit, centred on the X value, in the order they were
	 * added; the answer is pSeries' share as offsets from X. For example, the 2nd of 2 gets 0..0.5.
	 */
	public static DoubleRange getSideBySideOffset(ChartSeries pSeries, ChartType pType, ChartArea pArea) {
		int wCount = 0;
		int wIndex = 0;
		for (ChartSeries wSeries : pArea.series()) {
			if (wSeries.getType().getClass() == pType.getClass()) {
				if (wSeries == pSeries) {
					wIndex = wCount;
				}
				wCount++;
			}
		}
		double wWidth = 1d / Math.max(1, wCount);
		return new DoubleRange(-0.5d + wIndex * wWidth, -0.5d + (wIndex + 1) * wWidth);
	}
}
