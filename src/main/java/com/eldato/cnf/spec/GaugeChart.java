/*
 * Describes an analog gauge component and builds it from a property list. make reads each gauge
 * setting through ImportTools, supplying a fallback for any key the list lacks, then hands all
 * values to the constructor, which only stores them in final fields alongside the inherited id,
 * padding, binding and layout. Boxed Integer and Double fields stay null when neither the list nor
 * the fallback gives a value, so readers must check them before unboxing.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

/**
 * Analog gauge representing the value of a data point 
 * 
 *
 */
public class GaugeChart extends Component {

    /**
     * Read from the Animate key; make defaults it to true.
     */
    public final boolean animate;
    public final String gaugeImageURL;
    public final String gaugeImageMode;
    public final Integer maxDegrees;
    public final Integer minDegrees;
    public final Double minValue;
    public final Double maxValue;
    public final Color pointerColor;
    public final Double pointerHorizontalLength;
    public final Double pointerVerticalLength;
    public final Double pointerPivotX;
    public final Double pointerPivotY;
    public final String pointerStyle;
    public final Integer pointerThickness;
    public final Double valueCenterX;
    public final Double valueCenterY;
    public final Color valueColor;
    public final String valueFormat;
    public final Integer valueHeight;
    public final ValuePlacement valuePlacement;
    public final Integer valueTextSize;
    public final Integer valueWidth;
    /**
     * Read from the Reverse key; make defaults it to false.
     */
    public final boolean reverse;


    /**
     * Takes maxDegrees before minDegrees, the reverse of the order in which make reads them, so
     * callers must pass arguments in this parameter order.
     */
    public GaugeChart(final String pId, final Edges pPadding, final Binding pBinding, Layout pLayout,
            final boolean pAnimate, final String pGaugeImageURL, final String pGaugeImageMode, final Integer pMaxDegrees,
            final Integer pMinDegrees, final Double pMinValue, final Double pMaxValue, final Color pPointerColor,
            final Double pPointerHorizontalLength, final Double pPointerVerticalLength, final Double pPointerPivotX,
            final Double pPointerPivotY, final String pPointerStyle, final Integer pPointerThickness,
            final Double pValueCenterX, final Double pValueCenterY, final Color pValueColor, final String pValueFormat,
            final Integer pValueHeight, final ValuePlacement pValuePlacement, final Integer pValueTextSize,
            final Integer pValueWidth, final boolean pReverse) {

        // Background color is always passed as null, so a gauge built here has no background color
        // of its own.
        super(pId, pPadding, pBinding, pLayout, null);

        this.animate = pAnimate;
        this.gaugeImageURL = pGaugeImageURL;
        this.gaugeImageMode = pGaugeImageMode;
        this.maxDegrees = pMaxDegrees;
        this.minDegrees = pMinDegrees;
        this.minValue = pMinValue;
        this.maxValue = pMaxValue;
        this.pointerColor = pPointerColor;
        this.pointerHorizontalLength = pPointerHorizontalLength;
        this.pointerVerticalLength = pPointerVerticalLength;
        this.pointerPivotX = pPointerPivotX;
        this.pointerPivotY = pPointerPivotY;
        this.pointerStyle = pPointerStyle;
        this.pointerThickness = pPointerThickness;
        this.valueCenterX = pValueCenterX;
        this.valueCenterY = pValueCenterY;
        this.valueColor = pValueColor;
        this.valueFormat = pValueFormat;
        this.valueHeight = pValueHeight;
        this.valuePlacement = pValuePlacement;
        this.valueTextSize = pValueTextSize;
        this.valueWidth = pValueWidth;
        this.reverse = pReverse;
    }

    public static GaugeChart make(final Vector<Assoc<String, Object>> pProperties) {
        String wId = ImportTools.getId(pProperties);
        // Padding falls back to Padding.ZERO rather than null, unlike Form and Grid in this
        // package.
        Edges wPadding = ImportTools.getEdges(Globals.PADDING, pProperties, Padding.ZERO);
        Binding wBinding = ImportTools.getBinding(Globals.BINDING, pProperties, null);
        Layout wLayout = ImportTools.getLayout(Globals.LAYOUT, pProperties, null);
        // Animation is on unless the Animate key says otherwise.
        boolean wAnimate = ImportTools.getBoolean(Globals.CHART_ANIMATE, pProperties, true);
        String wGaugeImageURL = ImportTools.getString(Globals.GAUGE_IMAGE_URL, pProperties, null);
        String wGaugeImageMode = ImportTools.getString(Globals.GAUGE_IMAGE_MODE, pProperties, null);
        // Both degree limits and both value limits default to null, so an incomplete range stays
        // unset.
        Integer wMinDegrees = ImportTools.getInteger(Globals.GAUGE_MIN_DEGREES, pProperties, null);
        Integer wMaxDegrees = ImportTools.getInteger(Globals.GAUGE_MAX_DEGREES, pProperties, null);
        Double wMinValue = ImportTools.getDouble(Globals.CHART_MIN_VALUE, pProperties, null);
        Double wMaxValue = ImportTools.getDouble(Globals.CHART_MAX_VALUE, pProperties, null);
        Color wPointerColor = ImportTools.getColor(Globals.GAUGE_POINTER_COLOR, pProperties, null);
        Double wPointerHorizontalLength = ImportTools.getDouble(Globals.GAUGE_POINTER_HORIZONTAL_LENGTH, pProperties, null);
        Double wPointerVerticalLength = ImportTools.getDouble(Globals.GAUGE_POINTER_VERTICAL_LENGTH, pProperties, null);
        Double wPointerPivotX = ImportTools.getDouble(Globals.GAUGE_POINTER_PIVOT_X, pProperties, null);
        Double wPointerPivotY = ImportTools.getDouble(Globals.GAUGE_POINTER_PIVOT_Y, pProperties, null);
        // Pointer style and thickness are the only pointer settings with non-null fallbacks:
        // "basic" and 2.
        String wPointerStyle = ImportTools.getString(Globals.GAUGE_POINTER_STYLE, pProperties, "basic");
        Integer wPointerThickness = ImportTools.getInteger(Globals.GAUGE_POINTER_THICKNESS, pProperties, 2);
        // Value center, color, format and text size all default to null.
        Double wValueCenterX = ImportTools.getDouble(Globals.CHART_VALUE_CENTER_X, pProperties, null);
        Double wValueCenterY = ImportTools.getDouble(Globals.CHART_VALUE_CENTER_Y, pProperties, null);
        Color wValueColor = ImportTools.getColor(Globals.CHART_VALUE_COLOR, pProperties, null);
        String wValueFormat = ImportTools.getString(Globals.CHART_VALUE_FORMAT, pProperties, null);
        // This key is written as a literal rather than taken from Globals.
        Integer wValueHeight = ImportTools.getInteger("ValueHeight", pProperties, null);
        // Unlike its neighbours, this lookup is given no key name.
        ValuePlacement wValuePlacement = ImportTools.getValuePlacement(pProperties, null);
        Integer wValueTextSize = ImportTools.getInteger(Globals.CHART_VALUE_TEXT_SIZE, pProperties, null);
        Integer wValueWidth = ImportTools.getInteger(Globals.CHART_VALUE_WIDTH, pProperties, null);
        boolean wReverse = ImportTools.getBoolean(Globals.CHART_REVERSE, pProperties, false);

        // Arguments follow the constructor's parameter order, passing wMaxDegrees before
        // wMinDegrees to match it.
        return new GaugeChart(wId, wPadding, wBinding, wLayout, wAnimate, wGaugeImageURL, wGaugeImageMode, wMaxDegrees,
                wMinDegrees, wMinValue, wMaxValue, wPointerColor, wPointerHorizontalLength, wPointerVerticalLength,
                wPointerPivotX, wPointerPivotY, wPointerStyle, wPointerThickness, wValueCenterX, wValueCenterY,
                wValueColor, wValueFormat, wValueHeight, wValuePlacement, wValueTextSize, wValueWidth, wReverse);
    }

    @Override
    public String defaultFormatted() {
        // Only the id appears in this text; none of the gauge settings are included.
        return "GaugeChart(id=" + id + ",)";
    }

}
