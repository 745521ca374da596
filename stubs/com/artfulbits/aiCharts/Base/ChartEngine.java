/* Stand-in for aiCharts ChartEngine: the chart behind a ChartView (areas, series, legends, palette) and its hit test; it draws nothing. */
package com.artfulbits.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import com.artfulbits.aiCharts.Types.ChartBubbleType;
import com.artfulbits.aiCharts.Types.ChartLineType;

import java.util.ArrayList;
import java.util.List;

public class ChartEngine {
	/** Pixels from a point within which a tap hits it, when its series sets no radius. */
	private static final int DEFAULT_HIT_RADIUS = 20;

	private final View fView;
	private final List<ChartArea> fAreas = new ArrayList<ChartArea>();
	private final List<ChartLegend> fLegends = new ArrayList<ChartLegend>();
	private final ChartPalette fPalette = new ChartPalette();
	/** A series added here is tied to this chart. */
	private final List<ChartSeries> fSeries = new ArrayList<ChartSeries>() {
		@Override
		public boolean add(ChartSeries pSeries) {
			pSeries.fChart = ChartEngine.this;
			return super.add(pSeries);
		}
	};
	private boolean fHitTestEnabled;

	public ChartEngine(View pView) {
		fView = pView;
	}

	public List<ChartArea> getAreas() {
		return fAreas;
	}

	public ChartArea addArea() {
		ChartArea wArea = new ChartArea(this, "Area" + (fAreas.size() + 1));
		fAreas.add(wArea);
		return wArea;
	}

	public List<ChartSeries> getSeries() {
		return fSeries;
	}

	public List<ChartLegend> getLegends() {
		return fLegends;
	}

	public ChartPalette getPalette() {
		return fPalette;
	}

	public void setHitTestEnabled(boolean pEnabled) {
		fHitTestEnabled = pEnabled;
	}

	/**
	 * The points that ChartTransform places within their hit radius of (pX, pY), in pixels of the
	 * view, nearest first. Empty unless hit testing is enabled.
	 */
	public List<Object> hitTest(int pX, int pY) {
		List<Object> wAnswer = new ArrayList<Object>();
		if (!fHitTestEnabled) {
			return wAnswer;
		}
		List<Double> wDistances = new ArrayList<Double>();
		PointF wAt = new PointF();
		for (ChartSeries wSeries : fSeries) {
			ChartArea wArea = areaOf(wSeries);
			if (wArea == null || !wArea.getBounds().contains(pX, pY)) {
				continue;
			}
			ChartTransform wTransform = ChartTransform.create(wSeries);
			double wRadius = hitRadius(wSeries);
			for (ChartPoint wPoint : wSeries.getPoints()) {
				wTransform.getPoint(wPoint.getX(), wPoint.getY(0), wAt);
				double wDistance = Math.hypot(wAt.x - pX, wAt.y - pY);
				if (wDistance <= wRadius) {
					int wI = 0;
					while (wI < wDistances.size() && wDistances.get(wI) <= wDistance) {
						wI++;
					}
					wDistances.add(wI, wDistance);
					wAnswer.add(wI, wPoint);
				}
			}
		}
		return wAnswer;
	}

	/** A line's hit radius, else a bubble's smallest radius, else the default. */
	private static double hitRadius(ChartSeries pSeries) {
		Object wRadius = pSeries.fAttributes.get(ChartLineType.HIT_RADIUS);
		if (wRadius == null) {
			wRadius = pSeries.fAttributes.get(ChartBubbleType.MIN_RADIUS);
		}
		return wRadius instanceof Number ? ((Number) wRadius).doubleValue() : DEFAULT_HIT_RADIUS;
	}

	/** The area named by the series, or the first area when it names none. */
	ChartArea areaOf(ChartSeries pSeries) {
		for (ChartArea wArea : fAreas) {
			if (pSeries.fAreaName == null || wArea.getName().equals(pSeries.fAreaName)) {
				return wArea;
			}
		}
		return null;
	}

	/** The view's content (inside its padding) split into equal rows, one per area. */
	Rect boundsOf(ChartArea pArea) {
		int wTop = fView.getPaddingTop();
		int wHeight = (fView.getHeight() - fView.getPaddingBottom() - wTop) / Math.max(1, fAreas.size());
		int wIndex = fAreas.indexOf(pArea);
		return new Rect(fView.getPaddingLeft(), wTop + wIndex * wHeight, fView.getWidth() - fView.getPaddingRight(),
				wTop + (wIndex + 1) * wHeight);
	}
}
