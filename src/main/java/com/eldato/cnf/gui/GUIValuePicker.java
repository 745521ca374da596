/*
 * Shows a value as text in a RealValuePicker and leaves choosing the value to the view delegate.
 * make builds and styles the view, using the spec's line count, links it to this wrapper and adds
 * it to the top form's view delegate. Taps and keyboard focus call valuePickerPickValue. setValue
 * shows the delegate-formatted value and logs it.
 */
package com.eldato.cnf.gui;

import android.graphics.Color;
import android.widget.TextView;

import com.eldato.android.CvLog;
import com.eldato.cnf.real.RealValuePicker;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.ValuePicker;

/**
 * Display a value.
 *
 */
public class GUIValuePicker extends GUIAbstractText implements GUIValueHolder, GUITappable {

    /**
     * Links the real picker back to this wrapper before the field is stored.
     */
    public GUIValuePicker(ValuePicker pValuePicker, GUIViewDelegate pController, RealValuePicker pReal) {
        super(pValuePicker, pController);
        pReal.setGUIValuePicker(this);
        realText = pReal;
        pReal.setGUIValuePicker(this);
    }

    public void setInError() {
        realText.setInError();
    }

    public static GUIValuePicker make(Spec pSpec, GUIViewDelegate pController) {
        RealValuePicker wReal = new RealValuePicker(topForm((Component) pSpec, pController).getViewDelegate().getContext());
        setupReal(pSpec, wReal);
        GUIValuePicker wAnswer = new GUIValuePicker((ValuePicker) pSpec, pController, wReal);
        wAnswer.topForm().getViewDelegate().addView(wReal);
        return wAnswer;
    }

    /**
     * The line count comes from the spec, so this picker can span several lines. getNumberOfLines
     * reports the same value.
     */
    static public void setupReal(Spec pSpec, RealValuePicker pReal) {
        ValuePicker wValuePicker = (ValuePicker) pSpec;
        pReal.setPadding(0, 0, 0, 0);
        pReal.setLines(wValuePicker.numberOfLines);
        setTextAlignment(pReal, wValuePicker.textAlignment);
        setTextColor(pReal, wValuePicker.textColor, Color.BLACK);
    }

    @Override
    protected int getNumberOfLines() {return valuePicker().numberOfLines;}

    @Override
    public TextView getRealView() {return realText;}

    @Override
    public void prepareForMode(boolean pIsMaintainableNow) {
        // The background is treated as hidden when the top form hides control framing or the
        // component is not maintainable now.
        setBackgroundColor(realText, valuePicker().backgroundColor, valuePicker().topForm().hideControlFraming || ! pIsMaintainableNow);
    }

    public ValuePicker valuePicker() {return (ValuePicker) component;}

    public void requestValuePick() {
        getViewDelegate().valuePickerPickValue(valuePicker());
    }

    /**
     * Keyboard focus opens the delegate's value pick instead of a keyboard.
     */
    @Override
    public void requestFocusWithKeyboard() {
        requestValuePick();
    }

    /**
     * Returns the displayed, formatted text rather than the underlying value.
     */
    public Object getValue() {
        return realText.getText();
    }

    public void setValue(Object pValue) {
        // The formatted string is logged at info level before it is shown.
        String wFormatted = getViewDelegate().formatValue(component, pValue);
        CvLog.i("Formatted ValuePicker: " + wFormatted);
        realText.setText(wFormatted);
    }

    @Override
    protected boolean shouldInteract() {
        return getViewDelegate().valuePickerShouldInteract(valuePicker());
    }

    private final RealValuePicker realText;

}
