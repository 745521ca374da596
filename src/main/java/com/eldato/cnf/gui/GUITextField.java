/*
 * Wraps a RealTextField as a single-line, editable text component. make builds and styles the view
 * through setupReal, links it both ways and adds it to the top form's view delegate. setValue
 * shows text formatted by the view delegate, and edits are reported through textFieldChanged.
 * setToBlank raises mSettingToBlank around clearing the text. While the flag is up, setValue and
 * valueChanged do nothing, so the clear is not passed on as a value or an edit.
 */
package com.eldato.cnf.gui;

import android.graphics.Color;
import android.graphics.PointF;
import android.widget.EditText;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ComponentFactory;
import com.eldato.android.component.ComponentEditText;
import com.eldato.cnf.real.RealTextField;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.TextField;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

public class GUITextField extends GUIAbstractText implements GUIValueHolder, GUIFocusable, GUITappable {

	/**
	 * Links the real view back to this wrapper, so its edit events can reach valueChanged.
	 */
	public GUITextField(TextField pTextField, GUIViewDelegate pController, RealTextField pRealTextField) {
		super(pTextField, pController);
		realText = pRealTextField;
        pRealTextField.setGUITextField(this);
	}

    public void setInError() {
        realText.setInError();
    }
	
	public static GUITextField make(Spec pSpec, GUIViewDelegate pController) {
		GUIViewDelegate wVD = topForm((Component) pSpec, pController).getViewDelegate();
		RealTextField wReal = new RealTextField(wVD.getContext());
		setupReal(pSpec, wReal, wVD);
		GUITextField wAnswer = new GUITextField((TextField) pSpec, pController, wReal);
		wAnswer.topForm().getViewDelegate().addView(wReal);
		return wAnswer;
	}
	
	static public void setupReal(Spec pSpec, TextView pReal, GUIViewDelegate pViewDelegate) {
		TextField wTextField = (TextField) pSpec;
		// The spec's text is shown as the initial content, before any bound value is set.
		pReal.setText(wTextField.text);
        GUIUtil.setupFont(pReal, wTextField.bold, wTextField.italic, wTextField.underline);
		pReal.setPadding(0, 0, 0, 0);
		pReal.setSingleLine();
		setTextAlignment(pReal, wTextField.textAlignment);
		setTextColor(pReal, wTextField.textColor, Color.BLACK);
        // Property-based styling runs only for an EditText with a property def found by the
        // delegate. No style key override is passed here.
        if (pSpec instanceof Component && pReal instanceof EditText) {
            // We can conditionally apply onto TextFields
            WSPropertyDef wPD = pViewDelegate.getPropertyDef((Component) pSpec);
            if (wPD != null) {
                ComponentFactory.styleComponentEditText((EditText) pReal, wPD);
            }
        }
    }

	@Override
	protected int getNumberOfLines() {return 1;}
	
	@Override
	public TextView getRealView() {return realText;}

	@Override
	public void prepareForMode(boolean pIsMaintainableNow) {
		// The background is treated as hidden when the top form hides control framing or the
		// component is not maintainable now.
		setBackgroundColor(realText, textField().backgroundColor, textField().topForm().hideControlFraming || ! pIsMaintainableNow);
	}
	
	public void requestFocusWithKeyboard() {
        ComponentEditText.requestFocusWithKeyboardStatic(AndroidApplicationProvider.getInstance().getContext(), realText);
	}

    public TextField textField() {return (TextField) component;}

    /**
     * Returns the view's current text as shown, which may be the formatted form set by setValue.
     */
    public Object getValue() {return realText.getText();}

	public void setValue(Object pValue) {
        // Ignored while setToBlank is running, so the blank text is not replaced during the clear.
        if (! mSettingToBlank) {
            realText.setText(getViewDelegate().formatValue(component, pValue));
        }
    }

	public void valueChanged(Object pValue, PointF pCursorLocation) {
        // A change that arrives while setToBlank is running is not reported to the delegate as an
        // edit.
        if (! mSettingToBlank) {
            getViewDelegate().textFieldChanged(textField(), realText.getX(), pCursorLocation);
        }
    }
    /**
     * Blank out the text
     */
    public void setToBlank() {
        // The flag is raised only for the duration of the setText call, then lowered again.
        mSettingToBlank = true;
        realText.setText("");
        mSettingToBlank = false;
    }
	@Override
	protected boolean shouldInteract() {
		return getViewDelegate().textFieldShouldInteract(textField());
	}

	private final RealTextField realText;
    /**
     * True only inside setToBlank; read by setValue and valueChanged.
     */
    private boolean mSettingToBlank;

}
