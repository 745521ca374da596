/*
 * Base for charts that show their value in a separate TextView overlaid on the chart. The value is
 * formatted by substituting a number into a "${n}" placeholder, and it can be normalised from a
 * min..max range into a fraction first. Setters store the label settings and reapply the text size
 * immediately. Colour, size and position reach the label only when a subclass calls positionLabel.
 * In "absolute" placement that method attaches the label and centres it at fractional coordinates
 * clamped inside a border; any other placement detaches it. The field controller is always a
 * ChartController bound to this view.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.field.controller.AbstractFieldController;
import com.eldato.android.field.controller.ChartController;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtil;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DialogModel;

import java.text.NumberFormat;

public abstract class LabeledChart extends AbstractDetailView {
	/**
	 * With one digit the placeholder becomes a number with that many decimals, so 42.0 renders as
	 * "42%".
	 */
	private static final String DEFAULT_FORMAT = "${0}%";
	public static final String PLACEMENT_ABSOLUTE = "absolute";
	public static final String PLACEMENT_NONE = "none";
	private static final Integer DEFAULT_TEXT_SIZE = 18;
	private static final Integer DEFAULT_LABEL_COLOR = android.graphics.Color.BLACK;
	
	private boolean fUseFormsSizing;
	//Settings
    private Double valueCenterX = 0.5D; //(Percent) Position of the horizontal center of the value relative to starting at the left
    private Double valueCenterY = 0.5D; //(Percent) Position of the vertical center of the value relative to starting at the from the top
    private Integer valueColor;
    private String valueFormat;
    private Integer valueHeight;
    private String valuePlacement = PLACEMENT_NONE;
    private Integer valueTextSize;
    private Integer valueWidth;

    private TextView fValueLabel;

	/**
	 * fValueLabel must be assigned before the setters below, because each of them calls
	 * updateContent, which uses the label.
	 */
	public LabeledChart(Context context, TextView pValueLabel) {
		super(context);
		fValueLabel = pValueLabel;
		// Text size goes first: the next two setters also call updateContent, which would fail
		// unboxing a null valueTextSize.
		setValueTextSizePxls(DisplayUtil.dpToPixels(DEFAULT_TEXT_SIZE));
		setValueFormat(DEFAULT_FORMAT);
		setValueColor(DEFAULT_LABEL_COLOR);
	}

	public Double getValueCenterX() {
		return valueCenterX;
	}

	/**
	 * Every setter here only stores the value and reapplies text size; the other settings are
	 * applied on the next positionLabel call.
	 */
	public void setValueCenterX(Double valueCenterX) {
		this.valueCenterX = valueCenterX;
		updateContent();
	}

	public Double getValueCenterY() {
		return valueCenterY;
	}

	public void setValueCenterY(Double valueCenterY) {
		this.valueCenterY = valueCenterY;
		updateContent();
	}

	public Integer getValueColor() {
		return valueColor;
	}

	public void setValueColor(Integer valueColor) {
		this.valueColor = valueColor;
		updateContent();
	}

	public String getValueFormat() {
		return valueFormat;
	}

	public void setValueFormat(String valueFormat) {
		this.valueFormat = valueFormat;
		updateContent();
	}

	public Integer getValueHeight() {
		return valueHeight;
	}

	public void setValueHeight(Integer valueHeight) {
		this.valueHeight = valueHeight;
		updateContent();
	}

	public String getValuePlacement() {
		return valuePlacement;
	}

	public void setValuePlacement(String valuePlacement) {
		this.valuePlacement = valuePlacement;
		updateContent();
	}

	public Integer getValueTextSizePxls() {
		return valueTextSize;
	}

	/**
	 * The size is in pixels. A null would fail when updateContent unboxes it.
	 */
	public void setValueTextSizePxls(Integer valueTextSize) {
		this.valueTextSize = valueTextSize;
		updateContent();
	}

	public Integer getValueWidth() {
		return valueWidth;
	}

	public void setValueWidth(Integer valueWidth) {
		this.valueWidth = valueWidth;
		updateContent();
	}
	
	// ---------------------------------------------------------------------------
	// Extensions
	// ---------------------------------------------------------------------------
	
	protected TextView getValueLabel() {
		return fValueLabel;
	}
	
	/**
	 * When set, the chart size is taken from its layout params rather than its current size.
	 */
	protected boolean getUseFormsSizing() {
		return fUseFormsSizing;
	}
	protected void setUseFormsSizing(boolean pUseFormsSizing) {
		fUseFormsSizing = pUseFormsSizing;
	}
	
	/**
	 * KLUDGE
	 */
	protected int getHeightHack() {
		// With forms sizing, the layout param height may be a negative MATCH_PARENT or
		// WRAP_CONTENT constant rather than pixels.
		int wMyHeight;
		if (getUseFormsSizing()) {
			wMyHeight = getLayoutParams().height;
		} else {
			wMyHeight = getHeight();
		}
		return wMyHeight;
	}
	/**
	 * KLUDGE
	 */
	protected int getWidthHack() {
		int wMyWidth;
		if (getUseFormsSizing()) {
			wMyWidth = getLayoutParams().width;
		} else {
			wMyWidth = getWidth();
		}
		return wMyWidth;
	}

	
	// ---------------------------------------------------------------------------
	// FieldChartView emulation
	// ---------------------------------------------------------------------------
	
	public void initWith(DialogModel pDialogModel, WSPropertyDef pPropertyDef, AsyncImageLoader pImageLoader) {
		// The property name doubles as the field name, and the field is passed as not
		// maintainable.
		super.initWith(pDialogModel, pPropertyDef.getName(), pPropertyDef, false, null, null, pImageLoader, null);
	}
	
	@Override
	public void requestFocusWithKeyboard() {
		// noop
	}
	
	@Override
	protected AbstractFieldController newFieldController(
			DialogModel pDialogModel, WSPropertyDef pPropertyDef,
			boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef,
			AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost,
			LinearLayout pActionsHolder) {
		return new ChartController(pDialogModel, pPropertyDef, pImageLoader,
				LabeledChart.this);
	}
	
	/**
	 * With neither bound given, the value is treated as a fraction and scaled to percent, so 0.42
	 * becomes 42.0 and, with the default format, "42%". If either bound is given, the value is
	 * shown as is.
	 */
	protected String buildLabelValue(double pValue, Double pMinValue, Double pMaxValue) {
		double wValueTransformed = pValue;				
		if (pMinValue == null && pMaxValue == null) {
			wValueTransformed = pValue * 100;
		}
		String wAnswer;
		if (valueFormat != null) {
			wAnswer = performValueSubstitution(wValueTransformed);
		} else {
			wAnswer = String.valueOf(wValueTransformed);
		}
		return wAnswer;
	}
	
	/**
	 * Uses the first "${" and the first "}". A single digit between them sets the number of
	 * decimals, so "${1} km" with 3.14159 gives "3.1 km" (grouping and separator follow the
	 * default locale). Any other content falls back to String.valueOf. If there is no placeholder,
	 * or the "}" comes first, the format is returned with no value in it.
	 */
	protected String performValueSubstitution(double pValue) {
		String wAnswer;
		if (valueFormat == null) {
			wAnswer = String.valueOf(pValue);
		} else {
			wAnswer = valueFormat;
			int wI1 = valueFormat.indexOf("${");
			int wI2 = valueFormat.indexOf("}");
			if (wI1 > -1 && wI2 > wI1) {
				String wFound = valueFormat.substring(wI1, wI2 + 1);
				// Strips "${" and "}" to leave the decimal spec.
				String wNoDec = wFound.substring(2, wFound.length() - 1);
				if (wNoDec.length() == 1 && wNoDec.charAt(0) >= '0'
						&& wNoDec.charAt(0) <= '9') {
					//valid decimal spec
				} else {
					wNoDec = "";
				}
				if (wNoDec.length() == 1) {
					// try to use decimal format
					NumberFormat wNF = NumberFormat.getNumberInstance();
					wNF.setMinimumFractionDigits(Integer.valueOf(wNoDec));
					wNF.setMaximumFractionDigits(Integer.valueOf(wNoDec));
					wAnswer = wAnswer.replace(wFound, wNF.format(pValue));
				} else {
					wAnswer = wAnswer.replace(wFound, String.valueOf(pValue));
				}
			}
		}
		return wAnswer;
	}
	
	/**
	 * pBorderOffset is a margin in pixels kept around the label. pScaleFactor multiplies the
	 * configured text size.
	 */
	protected void positionLabel(int pBorderOffset, double pScaleFactor) {
		if (PLACEMENT_ABSOLUTE.equals(valuePlacement)) {
			if (getLayoutParams() != null) {
				int wMyWidth = getWidthHack();
				int wMyHeight = getHeightHack();
				// The cast below needs the label's params to be RelativeLayout.LayoutParams, which
				// holds when the label is added here.
				if (fValueLabel.getParent() == null) {
					//add again if not attached
					int wW = LayoutParams.WRAP_CONTENT;
					int wH = LayoutParams.WRAP_CONTENT;
					addView(fValueLabel, new RelativeLayout.LayoutParams(wW, wH));
				}
				RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) fValueLabel
						.getLayoutParams();
				//size to fit
				float wScaledSize = (float) (getValueTextSizePxls() * pScaleFactor);
				fValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, wScaledSize);
				fValueLabel.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				fValueLabel.setTextColor(valueColor);
				int wLabelWidth = fValueLabel.getMeasuredWidth();
				// An explicit width or height overrides both the label's params and the size used
				// for centring.
				if (getValueWidth() != null) {					
					wLP.width = getValueWidth();
					wLabelWidth = getValueWidth();
				}
				int wLabelHeight = fValueLabel.getMeasuredHeight();
				if (getValueHeight() != null) {					
					wLP.height = getValueHeight();
					wLabelHeight = getValueHeight();
				}
				// For example, width 300, centre 0.5, label 60 and border 5 give 150 - 30 = 120,
				// within 5..235, so the left is 120. The min is applied last, so a label wider
				// than the space can end up left of the border.
				int wNewLeft = (int) (wMyWidth * valueCenterX);
				wNewLeft = Math.max(pBorderOffset + 0, wNewLeft - wLabelWidth / 2);
				wNewLeft = Math.min(wNewLeft, wMyWidth - wLabelWidth - pBorderOffset);
				int wNewTop = (int) (wMyHeight * valueCenterY);
				wNewTop = Math.max(pBorderOffset + 0, wNewTop - wLabelHeight / 2);
				wNewTop = Math.min(wNewTop, wMyHeight - wLabelHeight - pBorderOffset);
				wLP.leftMargin = wNewLeft;
				wLP.topMargin = wNewTop;
			}
		} else {
			// Any placement other than absolute takes the label off the chart.
			if (fValueLabel.getParent() != null) {
				// remove from layout
				removeView(fValueLabel);
			}
		}
		
	}
	
	protected void updateContent() {
		fValueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, valueTextSize);
	}
	
	/**
	 * Needs both bounds with min < max; for example, 75 in 50..150 gives 0.25. Otherwise the value
	 * is returned unchanged. The result is not clamped.
	 */
	protected float valueAsPercent(double pValue, Double pMin, Double pMax) {
		double wAnswer = pValue;
		if (pMin != null && pMax != null && pMin < pMax) {
			wAnswer = (float) ((wAnswer - pMin) / (pMax - pMin));
		} else {
			//leave unchanged
		}
		return (float) wAnswer;
	}
	
}
