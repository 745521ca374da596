/*
 * A LinearLayout pairing a label view (child 0) with a value view (child 1) for one property
 * definition, sized directly by its parent through setDimensions and setExactDimensions. Each of
 * these measures both children with the given widths, then sets this view's own size to the
 * children's total width and tallest height, margins included. activeFieldWidth chooses which
 * width setting applies to the value, preferring the edit widths when the value can be edited.
 * assignPlaceholderLabel and assignAsConstant must run before the value is added, so that the
 * zero-size placeholder becomes child 0.
 */
package com.eldato.gml;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eldato.android.util.BitmapUtil;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

public class LabelValuePair extends LinearLayout {

    private WSPropertyDef fPropertyDef;
    private FieldWidthProperty fValueWidth;
    private FieldWidthProperty fEditTextWidth;
    private FieldWidthProperty fEditValueWidth;
    private boolean fIsConstant;
    /**
     * These hold the text last measured, so each view is measured again only when its text has
     * changed.
     */
    private String fLastMeasuredLabelString = "";
    private String fLastMeasuredValueString = "";
    private boolean fHasPlaceholderLabel;

    public LabelValuePair(Context context) {
        this(context, null, null, null, null);
    }

    public LabelValuePair(Context context, WSPropertyDef pPropertyDef) {
        this(context, pPropertyDef, null, null, null);
    }
    
    public LabelValuePair(Context context, WSPropertyDef pPropertyDef, FieldWidthProperty pValueWidth, FieldWidthProperty pEditTextWidth, FieldWidthProperty pEditValueWidth) {
        super(context);
        fPropertyDef = pPropertyDef;
        fValueWidth = pValueWidth;
        fEditTextWidth = pEditTextWidth;
        fEditValueWidth = pEditValueWidth;
    }
    
    public int getLabelMeasuredWidth() {
        if (getLabelView() instanceof TextView) {
            TextView wTV = (TextView) getLabelView();
            if (!fLastMeasuredLabelString.equals(wTV.getText().toString())) {
                getLabelView().measure(GMLLayout.UNSPECIFIED_MEASURE, GMLLayout.UNSPECIFIED_MEASURE);
                fLastMeasuredLabelString = wTV.getText().toString();
            }
        }
        // A label that is not a TextView is never measured here; its width from the last layout
        // pass is returned.
        return getLabelView().getMeasuredWidth();
    }

    public View getLabelView() {
        return getChildAt(0);
    }

    public WSPropertyDef getPropertyDef() {
        return fPropertyDef;
    }

    public View getValueView() {
        return getChildAt(1);
    }

    public int getValueMeasuredWidth() {
        FieldWidthProperty wFW = activeFieldWidth();
        int wAnswer;
        // A meta definition works out pixels from the property definition and the value view; any
        // other setting uses the value's natural unconstrained width.
        if (wFW.isMetaDefinition()) {
            wAnswer = wFW.asPixels(fPropertyDef, getValueView());
        } else {
            if (getValueView() instanceof TextView) {
                TextView wTV = (TextView) getValueView();
                if (!fLastMeasuredValueString.equals(wTV.getText().toString())) {
                    getValueView().measure(GMLLayout.UNSPECIFIED_MEASURE, GMLLayout.UNSPECIFIED_MEASURE);
                    fLastMeasuredValueString = wTV.getText().toString();
                }
            }
            wAnswer = getValueView().getMeasuredWidth();
        }
        return wAnswer;
    }

    public boolean hasPlaceholderLabel() {
        return fHasPlaceholderLabel;
    }

    public boolean hasRealLabel() {
        return !hasPlaceholderLabel();
    }

    public boolean isConstant() {
        return fIsConstant;
    }
    
    private boolean isMaintainableView() {
        boolean wAnswer = false;
        View wV = getValueView();
        if (wV != null) {
            if (wV instanceof Spinner) {
                wAnswer = true;  // Spinners (dropdowns) can always be edited   
            } else if (wV instanceof EditText) {
                // An EditText counts as editable only while it is enabled.
                wAnswer = ((EditText) wV).isEnabled();
            }
        }
        return wAnswer;
    }

    /**
     * Starts from fValueWidth or DEFAULT, then switches to an edit width if the value can be
     * edited. For example, an enabled EditText with fEditTextWidth set gives fEditTextWidth. A
     * Spinner with fEditValueWidth set gives fEditValueWidth. A disabled EditText keeps
     * fValueWidth, or DEFAULT if that is null.
     */
    public FieldWidthProperty activeFieldWidth() {
        FieldWidthProperty wAnswer;
        if (fValueWidth != null) {
            wAnswer = fValueWidth;
        } else {
            wAnswer = FieldWidthProperty.DEFAULT;
        }
        if (isMaintainableView()) {
            if (fEditTextWidth != null && getValueView() instanceof EditText) {
                wAnswer = fEditTextWidth;
            } else if (fEditValueWidth != null) {
                wAnswer = fEditValueWidth;
            }
        }
        return wAnswer;
    }

    public void assignAsConstant(Context pContext) {
        assignPlaceholderLabel(pContext);
        fIsConstant = true;
    }

    public void assignPlaceholderLabel(Context pContext) {
        fHasPlaceholderLabel = true;
        // The 0x0 params keep the placeholder from taking up any room, and its margins are 0, so
        // it adds nothing to the measured width.
        LinearLayout.LayoutParams wLP = new LinearLayout.LayoutParams(0, 0);
        addView(new View(pContext), wLP);
    }

    public int horizontalMargins() {
        int wAnswer = 0;
        for (int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            wAnswer += layoutParamsFor(wV).leftMargin + layoutParamsFor(wV).rightMargin;
        }
        return wAnswer;
    }

    void setDimensions(int pLabelWidth, int pValueWidth, boolean pValueHardWidth) {

        // A constant inside a horizontal parent gets a zero-width label; every other case gets the
        // label width it is given.
        if (isConstant() && isParentHorizontal()) {
            getLabelView().measure(makeMeasureSpec(0, EXACTLY), GMLLayout.UNSPECIFIED_MEASURE);
        } else {
            getLabelView().measure(makeMeasureSpec(pLabelWidth, EXACTLY), GMLLayout.UNSPECIFIED_MEASURE);
        }
        
        // A hard width forces the value to exactly pValueWidth; otherwise AT_MOST lets the value
        // stay narrower.
        if (pValueHardWidth) {
            getValueView().measure(makeMeasureSpec(pValueWidth, EXACTLY), calcValueHeightMeasureSpec(pValueWidth));
        } else {
            getValueView().measure(makeMeasureSpec(pValueWidth, AT_MOST), calcValueHeightMeasureSpec(pValueWidth));
        }
        // The size comes from the children just measured rather than from onMeasure, so each call
        // must measure both children first.
        setMeasuredDimension(calcMeasuredWidth(), calcMeasuredHeight());
    }

    void setExactDimensions(int pLabelWidth, int pValueWidth) {
        
        getLabelView().measure(makeMeasureSpec(pLabelWidth, EXACTLY), GMLLayout.UNSPECIFIED_MEASURE);

        int wHeightMeasureSpec = calcValueHeightMeasureSpec(pValueWidth);
        getValueView().measure(makeMeasureSpec(pValueWidth, EXACTLY), wHeightMeasureSpec);

        setMeasuredDimension(calcMeasuredWidth(), calcMeasuredHeight());
    }

    protected int measuredHeightFor(View pView) { // subclasses may override
        return pView.getMeasuredHeight();
    }

    private int calcMeasuredHeight() {
        int wAnswer = 0;
        for (int wC = 0; wC < getChildCount(); wC++) {
            // The height is the tallest child plus its vertical margins: a 40px label with 4px top
            // and bottom margins beside a 60px value with none gives 60.
            View wV = getChildAt(wC);
            wAnswer = Math.max(measuredHeightFor(wV) + layoutParamsFor(wV).topMargin + layoutParamsFor(wV).bottomMargin, wAnswer);
        }
        return wAnswer;
    }

    private int calcMeasuredWidth() {
        int wAnswer = 0;
        for (int wC = 0; wC < getChildCount(); wC++) {
            View wV = getChildAt(wC);
            // The width is the sum of the children's widths and horizontal margins: a 100px label
            // and a 200px value with an 8px left margin give 308.
            wAnswer += wV.getMeasuredWidth() + layoutParamsFor(wV).leftMargin + layoutParamsFor(wV).rightMargin;
        }
        return wAnswer;
    }

    protected int calcValueHeightMeasureSpec(int pValueWidth) {
        int wAnswer;
        if (getValueView() instanceof ImageView) {
            // For an image value, the exact height is derived by BitmapUtil.calcHeightFromWidth
            // from this pair's own layout width and height and from pValueWidth, keeping the
            // proportions at the new width.
            wAnswer = makeMeasureSpec(BitmapUtil.calcHeightFromWidth(getLayoutParams().width, getLayoutParams().height, pValueWidth), EXACTLY);
        } else {
            wAnswer = GMLLayout.UNSPECIFIED_MEASURE;
        }
        return wAnswer;
    }

    private boolean isParentHorizontal() {
        boolean wAnswer = false;
        // A parent that is not a LinearLayout counts as not horizontal.
        if (getParent() instanceof LinearLayout) {
            if (((LinearLayout) getParent()).getOrientation() == HORIZONTAL) {
                wAnswer = true;
            } else {
                wAnswer = false;
            }
        }
        return wAnswer;
    }

    private LinearLayout.LayoutParams layoutParamsFor(View pView) {
        // Relies on every child carrying LinearLayout.LayoutParams; any other params type throws
        // ClassCastException here.
        return (LinearLayout.LayoutParams) pView.getLayoutParams();
    }
}
