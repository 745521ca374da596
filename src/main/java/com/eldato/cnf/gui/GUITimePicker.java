/*
 * Shows a time as text in a RealTimePicker and leaves choosing the time to the view delegate. make
 * builds and styles the view, links it to this wrapper and adds it to the top form's view
 * delegate. Taps and keyboard focus both call timePickerPickValue. A chosen value comes back
 * through setValue, which shows it as text formatted by the delegate.
 */
package com.eldato.cnf.gui;

import android.graphics.Color;
import android.widget.TextView;

import com.eldato.cnf.real.RealTimePicker;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.TimePicker;

/**
 * Display a time.
 *
 */
public class GUITimePicker extends GUIAbstractText implements GUIValueHolder, GUITappable {

    /**
     * Links the real picker back to this wrapper before the field is stored.
     */
    public GUITimePicker(TimePicker pTimePicker, GUIViewDelegate pController, RealTimePicker pReal) {
        super(pTimePicker, pController);
        pReal.setGUITimePicker(this);
        realText = pReal;
        pReal.setGUITimePicker(this);
    }

    public void setInError() {
        realText.setInError();
    }

    public static GUITimePicker make(Spec pSpec, GUIViewDelegate pController) {
        RealTimePicker wReal = new RealTimePicker(topForm((Component) pSpec, pController).getViewDelegate().getContext());
        setupReal(pSpec, wReal);
        GUITimePicker wAnswer = new GUITimePicker((TimePicker) pSpec, pController, wReal);
        wAnswer.topForm().getViewDelegate().addView(wReal);
        return wAnswer;
    }

    /**
     * Applies padding, a single line, alignment and colour with a black fallback. Unlike the text
     * field, it sets no font and no initial text.
     */
    static public void setupReal(Spec pSpec, RealTimePicker pReal) {
        TimePicker wTimePicker = (TimePicker) pSpec;
        pReal.setPadding(0, 0, 0, 0);
        pReal.setSingleLine();
        setTextAlignment(pReal, wTimePicker.textAlignment);
        setTextColor(pReal, wTimePicker.textColor, Color.BLACK);
    }

    @Override
    protected int getNumberOfLines() {return 1;}

    @Override
    public TextView getRealView() {return realText;}

    @Override
    public void prepareForMode(boolean pIsMaintainableNow) {
        // The background is treated as hidden when the top form hides control framing or the
        // component is not maintainable now.
        setBackgroundColor(realText, timePicker().backgroundColor, timePicker().topForm().hideControlFraming || ! pIsMaintainableNow);
    }

    public TimePicker timePicker() {return (TimePicker) component;}

    public void requestTimePick() {
        getViewDelegate().timePickerPickValue(timePicker());
    }

    /**
     * Keyboard focus opens the delegate's time pick instead of a keyboard.
     */
    @Override
    public void requestFocusWithKeyboard() {
        requestTimePick();
    }

    /**
     * Returns the displayed, formatted text rather than a time object.
     */
    public Object getValue() {
        return realText.getText();
    }

    public void setValue(Object pValue) {
        realText.setText(getViewDelegate().formatValue(component, pValue));
    }

    @Override
    protected boolean shouldInteract() {
        return getViewDelegate().timePickerShouldInteract(timePicker());
    }

    private final RealTimePicker realText;

}
