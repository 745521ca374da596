/*
 * Wraps a gauge-chart spec component around a RealGaugeChart view and keeps the two in step.
 * make() builds the view from the top form's context and, when the editor model has a property
 * definition for the component, initialises the view with that definition. It then creates this
 * wrapper, which links itself back into the view, adds the view to the top form's view delegate,
 * and copies the spec's display attributes with setupReal. Afterwards setValue and getValue pass
 * bound values to and from the view, and resize turns the spec rectangle into layout params
 * through the page metrics.
 */
package com.eldato.cnf.gui;

import android.widget.RelativeLayout;

import com.eldato.cnf.CNFAnnotations;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealGaugeChart;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.GaugeChart;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

public class GUIGaugeChart extends GUIComponent implements GUIValueHolder, GUIAnnotation{

    /**
     * The Android view that draws the gauge; it is fixed at construction and every value,
     * annotation and layout call is forwarded to it.
     */
    private final RealGaugeChart realGaugeChart;

    public GUIGaugeChart(Component pChart, GUIViewDelegate pController, RealGaugeChart pReal) {
        super(pChart, pController);
        realGaugeChart = pReal;
        // Back-links the view to this wrapper, so a view passed in must not already belong to
        // another wrapper.
        pReal.setGUIChartGauge(this);
    }

    public static GUIGaugeChart make(Spec pSpec, GUIViewDelegate pController) {
        RealGaugeChart wReal = new RealGaugeChart(topForm((Component) pSpec, pController).getViewDelegate().getContext());
        WSPropertyDef wPD = pController.getPropertyDef((Component) pSpec);
        // With no property definition the view is left without a model binding, but it is still
        // created, added and styled.
        if (wPD != null) {
            wReal.initWith(pController.getEditorModel(), wPD, pController.getImageLoader());
        }
        GUIGaugeChart wAnswer = new GUIGaugeChart((GaugeChart) pSpec, pController, wReal);
        // The view is added to the form before setupReal runs, so the styling below is applied to
        // a view that is already attached.
        wAnswer.topForm().getViewDelegate().addView(wReal);
        setupReal(pSpec, wReal);
        return wAnswer;
    }

    /**
     * Only attributes that are non-null in the spec are pushed, so any left unset keep the view's
     * own defaults; animate and reverse are always set because they are never checked for null.
     */
    public static void setupReal(Spec pSpec, RealGaugeChart pReal){
        GaugeChart wGaugeChart = (GaugeChart)pSpec;

        pReal.setAnimate(wGaugeChart.animate);
        if (wGaugeChart.gaugeImageURL != null) {
            pReal.setGaugeImageURL(wGaugeChart.gaugeImageURL);
        }
        if(wGaugeChart.gaugeImageMode != null){
            pReal.setGaugeImageMode(wGaugeChart.gaugeImageMode);
        }
        if (wGaugeChart.minDegrees != null) {
            pReal.setMinDegrees(wGaugeChart.minDegrees);
        }
        if (wGaugeChart.maxDegrees != null) {
            pReal.setMaxDegrees(wGaugeChart.maxDegrees);
        }
        if (wGaugeChart.minValue != null) {
            pReal.setMinValue(wGaugeChart.minValue);
        }
        if (wGaugeChart.maxValue != null) {
            pReal.setMaxValue(wGaugeChart.maxValue);
        }
        if (wGaugeChart.pointerColor != null) {
            pReal.setPointerColor(asColorInt(wGaugeChart.pointerColor));
        }
        if (wGaugeChart.pointerHorizontalLength != null) {
            // The pointer geometry values arrive as boxed numbers and are narrowed to float here.
            pReal.setPointerHorizontalLength(wGaugeChart.pointerHorizontalLength.floatValue());
        }
        if (wGaugeChart.pointerVerticalLength != null) {
            pReal.setPointerVerticalLength(wGaugeChart.pointerVerticalLength.floatValue());
        }
        if (wGaugeChart.pointerPivotX != null) {
            pReal.setPointerPivotX(wGaugeChart.pointerPivotX.floatValue());
        }
        if (wGaugeChart.pointerPivotY != null) {
            pReal.setPointerPivotY(wGaugeChart.pointerPivotY.floatValue());
        }
        if (wGaugeChart.pointerStyle != null) {
            pReal.setPointerStyle(wGaugeChart.pointerStyle);
        }
        if (wGaugeChart.pointerThickness != null) {
            pReal.setPointerThickness(wGaugeChart.pointerThickness);
        }
        if (wGaugeChart.valueCenterX != null) {
            pReal.setValueCenterX(wGaugeChart.valueCenterX);
        }
        if (wGaugeChart.valueCenterY != null) {
            pReal.setValueCenterY(wGaugeChart.valueCenterY);
        }
        if (wGaugeChart.valueColor != null) {
            pReal.setValueColor(GUIGaugeChart.asColorInt(wGaugeChart.valueColor));
        }
        if (wGaugeChart.valueFormat != null) {
            pReal.setValueFormat(wGaugeChart.valueFormat);
        }
        if (wGaugeChart.valueHeight != null) {
            pReal.setValueHeight(wGaugeChart.valueHeight);
        }
        if (wGaugeChart.valuePlacement != null) {
            // The placement is passed on as its string form, not as the spec's own type.
            pReal.setValuePlacement(wGaugeChart.valuePlacement.toString());
        }
        if (wGaugeChart.valueTextSize != null) {
            pReal.setValueTextSizePxls(wGaugeChart.valueTextSize);
        }
        if (wGaugeChart.valueWidth != null) {
            pReal.setValueWidth(wGaugeChart.valueWidth);
        }
        pReal.setReverse(wGaugeChart.reverse);
    }

    @Override
    public void applyAnnotations(CNFAnnotations pAnnos) {
        realGaugeChart.applyAnnotations(pAnnos.foregroundColor, pAnnos.backgroundColor);
    }

    @Override
    public void prepareForMode(boolean pIsMaintainableNow) {

    }

    @Override
    public Object getValue() {
        return realGaugeChart.getValue();
    }

    @Override
    public void setInError() {
        realGaugeChart.setInError();
    }

    /**
     * Null is forwarded unchanged and any Number is passed as a number. Every other type is
     * written to the error log with the binding path, and the view is put into its error state
     * instead of showing it.
     */
    @Override
    public void setValue(Object pValue) {
        if (pValue == null) {
            realGaugeChart.setValue(pValue);
        } else if (pValue instanceof Number) {
            realGaugeChart.setValue((Number) pValue);
        } else {
            CNFErrorLog.INSTANCE.add(String.format("Unexpected value: %s " +
                    " for binding: %s", pValue, component.binding.path));
            realGaugeChart.setInError();
        }
    }

    public final GaugeChart gaugeChart() {
        return (GaugeChart) component;
    }

    public GUIPageMetrics getPageMetrics(){
        return this.pageMetrics();
    }

    public final RealGaugeChart realGaugeChart() {
        return realGaugeChart;
    }

    @Override
    public void requestFocusWithKeyboard() {
    }

    /**
     * Example with pointsPerUOM 2 and a rectangle at left 10, width 100: the left margin becomes
     * 20 and the width 200. The int casts drop fractions, so 20.7 becomes 20.
     */
    @Override
    protected final void resize() {
        Rect wSizeRect = component.rectWithInsets();
        GUIPageMetrics wPageMetrics = pageMetrics();
        double x = wPageMetrics.xInGUIUnits(wSizeRect.left());
        double y = wPageMetrics.yInGUIUnits(wSizeRect.top());
        double w = wPageMetrics.widthInGUIUnits(wSizeRect.width);
        double h = wPageMetrics.heightInGUIUnits(wSizeRect.height);
        RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) realGaugeChart.getLayoutParams();
        wLP.leftMargin = (int) x;
        wLP.topMargin = (int) y;
        wLP.width = (int) w;
        wLP.height = (int) h;
        realGaugeChart.setLayoutParams(wLP);
        // The scale handed to the view is GUI units per spec unit: 200 / 100 gives 2 in the
        // example, which lets pointer and text sizes grow with the layout.
        realGaugeChart.applyCnfScaling(w / wSizeRect.width);
    }

    /**
     * Alpha is always 255, so spec colours are fully opaque. A null colour gives 0, but both
     * callers check for null first.
     */
    private static final Integer asColorInt(Color pColor) {
        int wColorInt = 0;
        if (pColor != null) {
            wColorInt = android.graphics.Color.argb(255, (int) pColor.red, (int) pColor.green, (int) pColor.blue);
        }
        return wColorInt;
    }

}
