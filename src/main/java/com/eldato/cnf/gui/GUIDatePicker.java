package com.eldato.cnf.gui;

import android.graphics.Color;
import android.widget.TextView;

import com.eldato.cnf.real.RealDatePicker;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DatePicker;
import com.eldato.cnf.spec.Spec;

/**
 * UI | Date Picker (a subclass of GUIAbstractText since it is basically a text view)
 */
public class GUIDatePicker extends GUIAbstractText implements GUIValueHolder, GUITappable {

	private final RealDatePicker realText;
	
	@Override
	public void setInError() {
		realText.setInError();
	}

	public GUIDatePicker(DatePicker pDatePicker, GUIViewDelegate pController, RealDatePicker pReal) {
		super(pDatePicker, pController);
		pReal.setGUIDatePicker(this);
		this.realText = pReal;
		pReal.setGUIDatePicker(this);
	}
	
	/**
	 * Creates the control for the given spec and adds its view
	 * to the view delegate of the top form.
	 */
	public static GUIDatePicker make(Spec pSpec, GUIViewDelegate pController) {
		// The top form must already be registered in the factory, or topForm returns null here.
		RealDatePicker wReal = new RealDatePicker(topForm((Component)pSpec, pController).getViewDelegate().getContext());
		setupReal(pSpec,wReal);
		GUIDatePicker wAnswer = new GUIDatePicker((DatePicker)pSpec,pController,wReal);
		wAnswer.topForm().getViewDelegate().addView(wReal);
		return wAnswer;
	}

	/**
	 * Called from make before the GUIComponent is created, to set up the real view
	 * from the spec.
	 */
	public static void setupReal(Spec pSpec, RealDatePicker pReal) {
		DatePicker wDatePicker = (DatePicker)pSpec;
		pReal.setPadding(0, 0, 0, 0);
		pReal.setSingleLine();
		setTextAlignment(pReal,wDatePicker.textAlignment);
		setTextColor(pReal,wDatePicker.textColor,Color.BLACK);
	}
	
	public DatePicker datePicker() {
		return (DatePicker)this.component;
	}
	
	@Override
	public void prepareForMode(boolean pIsMaintainableNow) {
	    // The flag passed is true when the form hides control framing or the page is not
	    // maintainable now.
	    GUIDatePicker.setBackgroundColor(this.realText, this.datePicker().backgroundColor, this.datePicker().topForm().hideControlFraming || !pIsMaintainableNow);
	}
	
	public void requestDatePick() {
		getViewDelegate().datePickerPickValue(this.datePicker());
	}	

	@Override
	public void requestFocusWithKeyboard() {
		// Keyboard focus opens the date pick through the delegate instead of a keyboard.
		this.requestDatePick(); 
	}

	@Override
	public TextView getRealView() {
		return this.realText;
	}

	@Override
	public Object getValue() {
		// Returns the displayed, formatted text, not the object given to setValue.
		return this.realText.getText();
	}

	@Override
	public void setValue(Object pValue) {
		// The delegate formats the value using this component's spec.
		this.realText.setText(getViewDelegate().formatValue(this.component, pValue));
	}

	@Override
	protected int getNumberOfLines() {
		return 1;
	}

	@Override
	protected boolean shouldInteract() {
		// Overrides the default of false, so the delegate decides whether a tap is handled.
		return getViewDelegate().datePickerShouldInteract(this.datePicker());
	}
}
