/* Stand-in for aiCharts ChartSeries: a named series of one chart type, with its points, the area it is shown in and the look the app sets. */
package com.artfulbits.aiCharts.Base;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartSeries {
	private final ChartType fType;
	private final TextPaint fTextPaint = new TextPaint();
	final Map<String, Object> fAttributes = new HashMap<String, Object>();
	/** A point added here is tied to this series. */
	private final List<ChartPoint> fPoints = new ArrayList<ChartPoint>() {
		@Override
		public boolean add(ChartPoint pPoint) {
			pPoint.fSeries = ChartSeries.this;
			return super.add(pPoint);
		}
	};
	/** Set when the series is added to a chart. */
	ChartEngine fChart;
	String fAreaName;
	private String fName;
	private boolean fShowLabel;
	private Integer fBackColor;
	private Drawable fMarkerDrawable;

	public ChartSeries(String pName, Class<? extends ChartType> pType) {
		fName = pName;
		try {
			fType = pType.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException wE) {
			throw new IllegalArgumentException("Not a chart type: " + pType, wE);
		}
	}

	public String getName() {
		return fName;
	}

	public void setName(String pName) {
		fName = pName;
	}

	public ChartType getType() {
		return fType;
	}

	public List<ChartPoint> getPoints() {
		return fPoints;
	}

	public TextPaint getTextPaint() {
		return fTextPaint;
	}

	/** The name of the ChartArea to show the series in; without one it goes in the first area. */
	public void setArea(String pAreaName) {
		fAreaName = pAreaName;
	}

	public void setShowLabel(boolean pShowLabel) {
		fShowLabel = pShowLabel;
	}

	public void setBackColor(int pColor) {
		fBackColor = pColor;
	}

	public void setMarkerDrawable(Drawable pDrawable) {
		fMarkerDrawable = pDrawable;
	}

	/** pKey is one of the attribute keys of the Types classes. */
	public void setAttribute(String pKey, Object pValue) {
		fAttributes.put(pKey, pValue);
	}
}
