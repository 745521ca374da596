/*
 * Sizes a label/value row whose value view is a bar or gauge chart. The constructor fixes a chart
 * width and a pixel height, falling back to 50 field-width units and 50 dp when none is given.
 * activeFieldWidth, calcValueHeightMeasureSpec and measuredHeightFor override the inherited sizing
 * and substitute those fixed values only when the current value view is a ComponentChartBar or
 * ComponentChartGauge. Any other view keeps the parent's result.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;

import com.eldato.android.component.ComponentChartBar;
import com.eldato.android.component.ComponentChartGauge;
import com.eldato.android.util.DisplayUtil;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

public class LabelValuePairChart extends LabelValuePair {
	
	private FieldWidthProperty fWidth;
	private Integer fHeight;
	
	public LabelValuePairChart(Context pContext, WSPropertyDef pPropertyDef, SizeProperty pWidth, SizeProperty pHeight){
		super(pContext, pPropertyDef);
		
		if(pWidth!=null){
			fWidth = pWidth.asFieldWidthProperty();
		} else {
			fWidth = new FieldWidthProperty(50, FieldWidthProperty.Type.discrete);  //default of 50 fw
		}
		
		if(pHeight!=null){
			fHeight = pHeight.asPixels();
		} else {
			fHeight = DisplayUtil.dpToPixels(50);  //default of 50
		}
	}

	public FieldWidthProperty activeFieldWidth(){
		FieldWidthProperty wAnswer = super.activeFieldWidth();
		
		// The view from getValueView is checked on every call, so the chart width applies only
		// while the value view is a bar or gauge.
		if(hasBarWidth(getValueView()) || hasGaugeWidth(getValueView())){
			wAnswer = fWidth;
		}
		
		return wAnswer;
	}

	protected int calcValueHeightMeasureSpec(int pValueWidth){
		int wAnswer;
		
		if(hasBarHeight(getValueView()) || hasGaugeHeight(getValueView())){ 
			// EXACTLY makes the chart measure at fHeight pixels whatever pValueWidth is, for
			// example the 50 dp default after conversion to pixels.
			wAnswer = View.MeasureSpec.makeMeasureSpec(fHeight, View.MeasureSpec.EXACTLY);
		} else {
			wAnswer = super.calcValueHeightMeasureSpec(pValueWidth);
		}
		
		return wAnswer;
	}

	protected int measuredHeightFor(View pView){
		int wAnswer = pView.getMeasuredHeight();
		
		// Reports fHeight instead of what the view measured, so the row height agrees with the
		// EXACTLY spec from calcValueHeightMeasureSpec.
		if(hasBarHeight(pView) || hasGaugeHeight(pView)){
			wAnswer = fHeight;
		}
		
		return wAnswer;
	}
	
	private boolean isBar(View pView){
		return pView instanceof ComponentChartBar;
	}
	
	private boolean isGauge(View pView){
		return pView instanceof ComponentChartGauge;
	}
	
	private boolean hasBarHeight(View pView){
		return isBar(pView) && fHeight!=null;
	}
	
	private boolean hasGaugeHeight(View pView){
		return isGauge(pView) && fHeight!=null;
	}
	
	private boolean hasBarWidth(View pView){
		return isBar(pView) && fWidth!=null;
	}
	
	private boolean hasGaugeWidth(View pView){
		return isGauge(pView) && fWidth!=null;
	}
}
