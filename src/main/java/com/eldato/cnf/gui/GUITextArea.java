/*
 * Wraps a RealTextArea as a multi-line, editable text component. make builds the view from the top
 * form's context and styles it through setupReal. setupReal sets the line count, top-left gravity,
 * the colour with a black fallback, property-based EditText styling and the font. make then links
 * the view and wrapper and adds the view to the top form's view delegate. setValue shows text
 * formatted by the view delegate, getValue reads the view's text back, and edits are reported
 * through textAreaChanged.
 */
package com.eldato.cnf.gui;

import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ComponentFactory;
import com.eldato.android.component.ComponentEditText;
import com.eldato.cnf.real.RealTextArea;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.TextArea;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.model.DataDictionary;

public class GUITextArea extends GUIAbstractText implements GUIValueHolder, GUIFocusable, GUITappable {
	
    /**
     * Links the real view back to this wrapper, so its edit events can reach valueChanged.
     */
    public GUITextArea(TextArea pTextArea, GUIViewDelegate pController, RealTextArea pRealTextArea) {
		super(pTextArea, pController);
        pRealTextArea.setGUITextArea(this);
		realText = pRealTextArea;
	}

    public void setInError() {
        realText.setInError();
    }

	public static GUITextArea make(Spec pSpec, GUIViewDelegate pController) {
		GUIViewDelegate wVD = topForm((Component) pSpec, pController).getViewDelegate();
		RealTextArea wReal = new RealTextArea(wVD.getContext());
		setupReal(pSpec, wReal, wVD);
		GUITextArea wAnswer = new GUITextArea((TextArea) pSpec, pController, wReal);
		wAnswer.topForm().getViewDelegate().addView(wReal);
		return wAnswer;
	}
	
	/**
	 * pViewDelegate is used only for the property lookup, which styles the view as a text block.
	 */
	static public void setupReal(Spec pSpec, TextView pReal, GUIViewDelegate pViewDelegate) {
		TextArea wTextArea = (TextArea) pSpec;
		pReal.setPadding(0, 0, 0, 0);
		pReal.setLines(wTextArea.numberOfLines);
		// TextArea is always top-left
		pReal.setGravity(Gravity.LEFT | Gravity.TOP);
		setTextColor(pReal, wTextArea.textColor, Color.BLACK);
        // Property-based styling runs only when the view is an EditText and the delegate finds a
        // property def. Otherwise the view keeps the spec styling alone.
        if (pSpec instanceof Component && pReal instanceof EditText) {
            // Style editable text from the bound property
            WSPropertyDef wPD = pViewDelegate.getPropertyDef((Component) pSpec);
            if (wPD != null) {
                String wOverride = DataDictionary.KEY_TEXT_BLOCK;
                ComponentFactory.styleComponentEditText((EditText) pReal, wPD, null, wOverride);
            }
        }
        GUIUtil.setupFont(pReal, wTextArea.bold, wTextArea.italic, wTextArea.underline);
    }

	@Override
	public int getNumberOfLines() {return textArea().numberOfLines;}

	@Override
	public TextView getRealView() {return realText;}

	@Override
	public void prepareForMode(boolean pIsMaintainableNow) {
		// The background is treated as hidden, the third argument true, when the top form hides
		// control framing or the component is not maintainable now.
		setBackgroundColor(realText, textArea().backgroundColor,
                textArea().topForm().hideControlFraming || ! pIsMaintainableNow);
	}
	
	public void requestFocusWithKeyboard() {
        // Uses the application context from AndroidApplicationProvider rather than the view
        // delegate's context.
        ComponentEditText.requestFocusWithKeyboardStatic(AndroidApplicationProvider.getInstance().getContext(), realText);
	}

    public TextArea textArea() {return (TextArea) component;}

	/**
	 * Returns the view's current text as shown, which may be the formatted form set by setValue.
	 */
	public Object getValue() {return realText.getText();}

	public void setValue(Object pValue) {
		realText.setText(getViewDelegate().formatValue(component, pValue));
	}

	/**
	 * pValue is not used. The delegate gets the view's x position and the cursor location.
	 */
	public void valueChanged(Object pValue, PointF pCursorLocation) {
		getViewDelegate().textAreaChanged(textArea(), realText.getX(), pCursorLocation);
	}

	@Override
	protected boolean shouldInteract() {
		return getViewDelegate().textAreaShouldInteract(textArea());
	}

	private final RealTextArea realText;


}
