/*
 * Connects a bar chart spec to a RealBarChart view. make builds the view in the top form's context
 * and initializes it from the property definition when one exists. It then creates the proxy,
 * which links itself into the view, adds the view to the form, and copies the spec's styling onto
 * it through setupReal. Bound values reach the view through setValue. resize positions the view
 * from the spec rectangle and passes on a scale factor for drawing.
 */
package com.eldato.cnf.gui;

import android.widget.RelativeLayout;

import com.eldato.cnf.CNFAnnotations;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealBarChart;
import com.eldato.cnf.spec.BarChart;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

public class GUIBarChart extends GUIComponent implements GUIValueHolder, GUIAnnotation {

	/*
	 * The base view that is drawn
	 */
	
	private final RealBarChart realBarChart;

	public GUIBarChart(Component pChart, GUIViewDelegate pController, RealBarChart pReal) {

		super(pChart, pController);

		realBarChart = pReal;
		// The back-reference lets the view call this proxy, for example getPageMetrics.
		pReal.setGUIChartBar(GUIBarChart.this);
		
	}
	
	public static GUIBarChart make(Spec pSpec, GUIViewDelegate pController) {

		RealBarChart wReal = new RealBarChart(topForm((Component) pSpec, pController)
				.getViewDelegate().getContext());
		
		WSPropertyDef wPD = pController.getPropertyDef((Component)pSpec);
		// Without a property definition the view is not initialized from the editor model or image
		// loader.
		if (wPD != null) wReal.initWith(pController.getEditorModel(),wPD,pController.getImageLoader());
		
		GUIBarChart wAnswer = new GUIBarChart((BarChart) pSpec, pController, wReal);
		
		// The view is added to the form before setupReal copies the spec attributes onto it.
		wAnswer.topForm().getViewDelegate().addView(wReal);
		setupReal(pSpec,wReal);

		return wAnswer;

	}

	/**
	 * Each nullable spec field overrides the view's default only when it is set; animate, drawBack
	 * and reverse are always applied.
	 */
	public static void setupReal(Spec pSpec, RealBarChart pReal) {
		
		BarChart wBarChart = (BarChart)pSpec;
		
		pReal.setAnimate(wBarChart.animate);

		if (wBarChart.backColor != null) pReal.setBackColor(asColorInt(wBarChart.backColor));

		if (wBarChart.borderColor != null) pReal.setBorderColor(asColorInt(wBarChart.borderColor));

		if (wBarChart.borderThickness != null) pReal.setBorderThickness(wBarChart.borderThickness);
		
		pReal.setDrawBack(wBarChart.drawBack);
	
		if (wBarChart.foreColor != null) pReal.setForeColor(asColorInt(wBarChart.foreColor));
		
		if (wBarChart.orientation != null) pReal.setOrientation(wBarChart.orientation.toString());
		
		if (wBarChart.minValue != null) pReal.setMinValue(wBarChart.minValue);
		
		if (wBarChart.maxValue != null) pReal.setMaxValue(wBarChart.maxValue);
		
		if (wBarChart.valueCenterX != null) pReal.setValueCenterX(wBarChart.valueCenterX);
		
		if (wBarChart.valueCenterY != null) pReal.setValueCenterY(wBarChart.valueCenterY);
		
		if (wBarChart.valueColor != null) pReal.setValueColor(asColorInt(wBarChart.valueColor));
		
		if (wBarChart.valueFormat != null) pReal.setValueFormat(wBarChart.valueFormat);
		
		if (wBarChart.valueHeight != null) pReal.setValueHeight(wBarChart.valueHeight);
		
		if (wBarChart.valuePlacement != null) pReal.setValuePlacement(wBarChart.valuePlacement.toString());
		
		if (wBarChart.valueTextSize != null) pReal.setValueTextSizePxls(wBarChart.valueTextSize);
		
		if (wBarChart.valueWidth != null) pReal.setValueWidth(wBarChart.valueWidth);
		
		pReal.setReverse(wBarChart.reverse);
			
	}

	
	/**
	 * Only the annotation foreground and background colors are passed to the view.
	 */
	@Override
	public void applyAnnotations(CNFAnnotations pAnnos) {

		realBarChart.applyAnnotations(pAnnos.foregroundColor,pAnnos.backgroundColor);

	}

	/**
	 * The chart behaves the same in every mode.
	 */
	@Override
	public void prepareForMode(boolean pIsMaintainableNow) {

	}

	@Override
	public Object getValue() {
		
		return realBarChart.getValue();

	}

	@Override
	public void setInError() {
		
		realBarChart.setInError();

	}

	@Override
	public void setValue(Object pValue) {

		// A null clears the value and any Number subtype is accepted. Anything else is logged
		// together with its binding path and the chart is marked in error instead.
		if (pValue == null) {
		
			realBarChart.setValue(pValue);
		
		} else if (pValue instanceof Number) {
		
			realBarChart.setValue((Number)pValue);
		
		} else {
		
			CNFErrorLog.INSTANCE.add(
					String.format("Unexpected value: %s  for binding: %s", pValue, 
							component.binding.path));
		
			realBarChart.setInError();
		
		}
		
	}

	/**
	 * A chart takes no keyboard focus.
	 */
	@Override
	public void requestFocusWithKeyboard() {
		
	}

	/**
	 * Convenience method returns the spec from internal storage.
	 * 
	 * @return The spec reference.
	 */
	public final BarChart barChart() {

		return (BarChart) super.component;

	}

	/**
	 * Gives public access to the protected pageMetrics, for callers such as the view holding the
	 * back-reference.
	 */
	public GUIPageMetrics getPageMetrics() {
		
		return pageMetrics();
		
	}
	
	public final RealBarChart realBarChart() {
		
		return realBarChart;
		
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.eldato.cnf.gui.GUIComponent#resize()
	 */
	@Override
	protected final void resize() {

		/*
		 * The bounds we get asked to be have been expanded around the view. So,
		 * we need to get the original bounds to base the size on.
		 */

		Rect wSizeRect = component.rectWithInsets();

		GUIPageMetrics wPageMetrics = pageMetrics();

		double x = wPageMetrics.xInGUIUnits(wSizeRect.left());
		double y = wPageMetrics.yInGUIUnits(wSizeRect.top());

		double w = wPageMetrics.widthInGUIUnits(wSizeRect.width);
		double h = wPageMetrics.heightInGUIUnits(wSizeRect.height);

		RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) realBarChart
				.getLayoutParams();

		wLP.leftMargin = (int) x;
		wLP.topMargin = (int) y;
		wLP.width = (int) w;
		wLP.height = (int) h;

		realBarChart.setLayoutParams(wLP);

		// The scale factor is GUI width divided by spec width: a spec width of 100 drawn at 250
		// GUI units gives 2.5.
		realBarChart.applyCnfScaling(w/(double)wSizeRect.width);
		
	}
	
	/**
	 * A null color maps to 0, which is transparent; the callers above only pass non-null colors.
	 * Alpha is always forced to opaque.
	 */
	private static final Integer asColorInt(Color pColor) {
		
		int wColorInt = 0;
		
		if (pColor != null) {
		
			wColorInt = android.graphics.Color.argb(
					0xff, (int) pColor.red, (int) pColor.green,
					(int) pColor.blue);
		}
		
		return wColorInt;
   
	}

}
