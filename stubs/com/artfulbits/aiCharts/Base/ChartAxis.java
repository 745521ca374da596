/* Stand-in for aiCharts ChartAxis: an area's X or Y axis with its scale, strip lines, title, paints and labels adapter. */
package com.artfulbits.aiCharts.Base;

import android.graphics.Paint;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

public class ChartAxis {

	public enum ValueType {
		Double
	}

	public enum LabelLayoutMode {
		MultiRows
	}

	public interface LabelsAdapter {
		/** Puts into pOutput the labels to show along pAxis. */
		void updateLabels(ChartAxis pAxis, List<Label> pOutput);
	}

	public static class Label {
		private final String fText;
		private final double fPosition;
		private final int fRow;

		public Label(String pText, double pPosition, int pRow) {
			fText = pText;
			fPosition = pPosition;
			fRow = pRow;
		}
	}

	/** Labels the axis with the axis labels of the points shown in its area, each at its X. */
	public static final LabelsAdapter SERIES_LABELS_ADAPTER = new LabelsAdapter() {
		@Override
		public void updateLabels(ChartAxis pAxis, List<Label> pOutput) {
			pOutput.clear();
			for (ChartSeries wSeries : pAxis.fArea.series()) {
				for (ChartPoint wPoint : wSeries.getPoints()) {
					if (wPoint.fAxisLabel != null) {
						pOutput.add(new Label(wPoint.fAxisLabel, wPoint.getX(), 0));
					}
				}
			}
		}
	};

	final ChartArea fArea;
	final boolean fIsX;
	private final ChartAxisScale fScale = new ChartAxisScale(this);
	private final List<ChartAxisStripLine> fStripLines = new ArrayList<ChartAxisStripLine>();
	private final TextPaint fTitlePaint = new TextPaint();
	private final Paint fLinePaint = new Paint();
	private final TextPaint fLabelPaint = new TextPaint();
	private String fTitle;
	private LabelsAdapter fLabelsAdapter;
	private ValueType fValueType;
	private LabelLayoutMode fLabelLayoutMode;

	ChartAxis(ChartArea pArea, boolean pIsX) {
		fArea = pArea;
		fIsX = pIsX;
	}

	public ChartAxisScale getScale() {
		return fScale;
	}

	public List<ChartAxisStripLine> getStripLines() {
		return fStripLines;
	}

	public TextPaint getTitlePaint() {
		return fTitlePaint;
	}

	public Paint getLinePaint() {
		return fLinePaint;
	}

	public TextPaint getLabelPaint() {
		return fLabelPaint;
	}

	public void setTitle(String pTitle) {
		fTitle = pTitle;
	}

	public void setLabelsAdapter(LabelsAdapter pAdapter) {
		fLabelsAdapter = pAdapter;
	}

	public void setValueType(ValueType pValueType) {
		fValueType = pValueType;
	}

	public void setLabelLayoutMode(LabelLayoutMode pMode) {
		fLabelLayoutMode = pMode;
	}
}
