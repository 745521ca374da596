/*
 * Bar-chart component that keeps the chart's settings and numeric value, turns the value into a
 * text label and a fill fraction, and hands both to a BarCanvas child. Each setter that affects
 * the picture calls updateContent, which pushes animate, drawBack, orientation, reverse and the
 * fraction onto the canvas and invalidates it. The colour setters write the canvas paints
 * directly. After a layout change, a posted runnable reruns updateContent and resizes the canvas.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.util.DisplayUtil;

/**
 * Pane bar chart, driven by {@link BarCanvas}.
 * 
 *
 */
public class ComponentChartBar extends LabeledChart {

	public static final String ORIENTATION_HORIZONTAL = "horizontal";
	public static final String ORIENTATION_VERTICAL = "vertical";
	private static final String DEFAULT_FORMAT = "${0}%";
	private static final Integer DEFAULT_BACK_COLOR = Color.YELLOW;
	private static final Integer DEFAULT_FORE_COLOR = Color.BLUE;
	private static final Integer DEFAULT_BORDER_COLOR = Color.BLACK;
	private static final Integer DEFAULT_TEXT_SIZE = 18;
	private static final Integer DEFAULT_LABEL_COLOR = Color.BLACK;
	private BarCanvas fBarCanvas;
	private boolean animate = true;
	private Integer backColor = DEFAULT_BACK_COLOR;
	/**
	 * Null is kept as the configured value while the paint falls back to DEFAULT_BORDER_COLOR;
	 * foreColor works the same way with DEFAULT_FORE_COLOR.
	 */
	private Integer borderColor;
	private int borderThickness = 0;
	private boolean drawBack = false;
	private Integer foreColor;
	private Double fValue;
	private String orientation;
	private boolean reverse;
	/**
	 * Multiplier set by applyCnfScaling and applied to the border stroke and to the label inset.
	 */
	private double fCnfScalingFactor = 1.0d;
	private Runnable fSetup;
	private Double minValue;
	private Double maxValue;
	
	public ComponentChartBar(Context pContext) {
		super(pContext, new TextView(pContext));

		fBarCanvas = new BarCanvas(pContext);
		RelativeLayout.LayoutParams wLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.addView(fBarCanvas, wLP);
		
		fBarCanvas.borderPaint.setStrokeCap(Paint.Cap.SQUARE);
		// Defaults go through the setters so the canvas paints start out set. Orientation starts
		// vertical, and the null border and fore colours fall back to their defaults.
		setOrientation(ORIENTATION_VERTICAL);
		this.setValueTextSizePxls(DisplayUtil.dpToPixels(DEFAULT_TEXT_SIZE));
		this.setValueFormat(DEFAULT_FORMAT);
		this.setValueColor(DEFAULT_LABEL_COLOR);
		setBackColor(backColor);
		setBorderColor(borderColor);
		setBorderThickness(borderThickness);
		setForeColor(foreColor);
		// Posted from onLayout instead of run inline, so the canvas is resized from getWidthHack
		// and getHeightHack only after the current layout pass.
		fSetup = new Runnable() {

			@Override
			public void run() {
				updateContent();
				fBarCanvas.getLayoutParams().width = getWidthHack();
				fBarCanvas.getLayoutParams().height = getHeightHack();
			}
		};
	}

	public boolean getAnimate() {
		return this.animate;
	}

	public void setAnimate(boolean pValue) {
		this.animate = pValue;
		updateContent();
	}

	public Integer getBackColor() {
		return this.backColor;
	}

	/**
	 * Null restores DEFAULT_BACK_COLOR, so backColor is never left null, which lets
	 * applyAnnotations pass it straight to the paint.
	 */
	public void setBackColor(Integer pValue) {
		if(pValue == null) {
			this.backColor = DEFAULT_BACK_COLOR;
			fBarCanvas.backPaint.setColor(DEFAULT_BACK_COLOR);
		} else {
			this.backColor = pValue;
			fBarCanvas.backPaint.setColor(pValue);
		}
	}

	public Integer getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Integer pValue) {
		this.borderColor = pValue;
		if(pValue != null) {
			fBarCanvas.borderPaint.setColor(pValue);
		} else {
			fBarCanvas.borderPaint.setColor(DEFAULT_BORDER_COLOR);
		}
	}

	public int getBorderThickness() {
		return borderThickness;
	}

	public void setBorderThickness(int pValue) {
		this.borderThickness = pValue;
		fBarCanvas.borderPaint.setStrokeWidth(pValue);
	}
	
	public boolean getDrawBack() {
		return drawBack;
	}

	public void setDrawBack(boolean pValue) {
		drawBack = pValue;
		updateContent();
	}

	public Integer getForeColor() {
		return foreColor;
	}

	public void setForeColor(Integer pValue) {
		this.foreColor = pValue;
		if(pValue != null) {
			fBarCanvas.forePaint.setColor(pValue);
		} else {
			fBarCanvas.forePaint.setColor(DEFAULT_FORE_COLOR);
		}
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String pValue) {
		orientation = pValue;
		updateContent();
	}

	public Double getMinValue() {
		return minValue;
	}
	
	public void setMinValue(Double pValue) {
		minValue = pValue;
		updateContent();
	}

	public Double getMaxValue() {
		return maxValue;
	}
	
	public void setMaxValue(Double pValue) {
		maxValue = pValue;
		updateContent();
	}

	public boolean getReverse() {
		return this.reverse;
	}

	public void setReverse(boolean pValue) {
		this.reverse = pValue;
		updateContent();
	}

	public double getValueAsDouble() {
		return fValue == null ? 0 : fValue;
	}

	/**
	 * Overrides the paints without touching the stored colours. A null argument restores the
	 * configured colour, or the default when no fore colour is set.
	 */
	public void applyAnnotations(Integer pForegroundColor, Integer pBackgroundColor) {
		if (pForegroundColor != null) {
			fBarCanvas.forePaint.setColor(pForegroundColor);
		} else {
			fBarCanvas.forePaint.setColor(foreColor != null ? foreColor : DEFAULT_FORE_COLOR);
		}
		if (pBackgroundColor != null) {
			fBarCanvas.backPaint.setColor(pBackgroundColor);
		} else {
			fBarCanvas.backPaint.setColor(backColor);
		}
	}
	
	public void applyCnfScaling(double pFactor) {
		fCnfScalingFactor = pFactor;
		setUseFormsSizing(true);
		// Scales only the paint stroke and leaves borderThickness unscaled; thickness 2 with
		// factor 1.5 draws a 3 px stroke.
		fBarCanvas.borderPaint.setStrokeWidth((float)(borderThickness * pFactor));
		updateContent();
	}

	@Override
	public Object getValue() {
		return fValue;
	}

	@Override
	public void setValue(Object pValue) {
		// Values that are not numbers, including null, are ignored and the previous value stays.
		if (pValue instanceof Number) {
			fValue = ((Number)pValue).doubleValue();
			updateContent();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Only a real size or position change schedules the resize.
		if (changed) {
			this.post(fSetup);
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void updateContent() {
		super.updateContent();

		getValueLabel().setText(buildLabelValue(getValueAsDouble(), minValue, maxValue));
		// The label inset is half the scaled border, truncated: thickness 3 at factor 1.0 gives
		// 1.5, which becomes 1.
		positionLabel((int)((double)borderThickness * fCnfScalingFactor / 2.0d), fCnfScalingFactor);

		// Skipped when updateContent runs before the constructor assigns fBarCanvas, as it can
		// from the superclass constructor.
		if (fBarCanvas != null) {
			fBarCanvas.animate = getAnimate();
			fBarCanvas.drawBack = getDrawBack();
			fBarCanvas.orientation = getOrientation();
			fBarCanvas.reverse = getReverse();
			// BarCanvas reads this as the fraction of its extent to fill; it is computed from the
			// value against minValue and maxValue.
			fBarCanvas.value = valueAsPercent(getValueAsDouble(), minValue, maxValue);
			fBarCanvas.invalidate();
		}
	}

}
