package com.eldato.cnf.gui;

import android.widget.RelativeLayout;

import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.CvBinding;
import com.eldato.cnf.real.RealCheckBox;
import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

/**
 * UI | CheckBox
 */
public class GUICheckBox extends GUIComponent implements GUIValueHolder, GUITappable {

	/**
	 * The real view keeps a reference back to this wrapper, set in the constructor before make
	 * adds the view to the form.
	 */
	private final RealCheckBox realCheckBox;

	/*
	 * The constant of the binding when it has one, otherwise Boolean.TRUE.
	 */
	private final Object trueValue;

	public GUICheckBox(Component pLabel, GUIViewDelegate pController,	RealCheckBox pReal, Object pTrueValue) {
		super(pLabel, pController);
		realCheckBox = pReal;
		pReal.setGUICheckBox(this);
		trueValue = pTrueValue;
	}
	
	/**
	 * Creates the control for the given spec and adds its view
	 * to the view delegate of the top form.
	 */
	public static GUICheckBox make(Spec pSpec, GUIViewDelegate pController) {
		RealCheckBox wReal = new RealCheckBox(topForm((Component)pSpec, pController).getViewDelegate().getContext());
		setupReal(pSpec, wReal);
		// Autoboxes to Boolean.TRUE. It is replaced only when the binding has a path and that
		// binding carries a constant.
		Object o = true;
		if(hasBindingPath((Component)pSpec)) {
			CvBinding wCB = CvBinding.fromBinding(((Component)pSpec).binding);
			if(wCB.hasConstant())  o = wCB.constant;
		}
		GUICheckBox wAnswer = new GUICheckBox((CheckBox)pSpec,pController,wReal,o);
		wAnswer.topForm().getViewDelegate().addView(wReal);
		return wAnswer;
	}

	/**
	 * Called from make before the GUIComponent is created, to set up the real view.
	 * Nothing to set up for a check box.
	 */
	public static void setupReal(Spec pSpec, RealCheckBox pReal) {
	}

	@Override
	public boolean isBoundCorrectly(GUIViewDelegate pGUIViewDelegate) {
		// first, make sure that there is a binding and then check the prop def
		boolean wValid = super.isBoundCorrectly(pGUIViewDelegate);    
		
		// if this control is part of a radio button group, validate the radio group binding
		if(wValid && checkBox().radioGroup != null && checkBox().radioGroup.length() > 0) {
			// In a radio group the path needs a non-empty bracketed part. "a[x]" gives 1 and 3 and
			// passes. "a[]" gives 1 and 2 and fails. A path with no brackets gives -1 and -1 and
			// fails (0 >= -1).
			int wL = checkBox().binding.path.indexOf("[");
			int wR = checkBox().binding.path.indexOf("]");
			if(wL+1>=wR) {
				wValid=false;
			}
		}	
		return wValid;
	}

	@Override
	public void prepareForMode(boolean pIsMaintainableNow) {
	}

	@Override
	public Object getValue() {
		// Returns the selection state as a Boolean, never trueValue.
		return realCheckBox.isSelected();
	}

	@Override
	public void setInError() {
		realCheckBox.setInError();	
	}

	@Override
	public void setValue(Object pValue) {
		// Null clears the box. Any other non-Boolean value is logged and marks the view in error,
		// and the selection is left as it was.
		if(pValue == null) {
		    realCheckBox.setSelected(false);
		} else if(pValue instanceof Boolean) {
			realCheckBox.setSelected((Boolean)pValue);
		} else {
			CNFErrorLog.INSTANCE.add(String.format("Unexpected value: %s  for binding: %s", pValue, component.binding.path));
			realCheckBox.setInError();
		}
	}

	public final CheckBox checkBox() {
		return (CheckBox)this.component;
	}

	public GUIPageMetrics getPageMetrics() {
		return this.pageMetrics();
	}

	public final RealCheckBox realCheckBox() {
		return realCheckBox;
	}
	
	@Override
	public void requestFocusWithKeyboard() {
		// do nothing
	}

	/**
	 * pValue is not passed on; the delegate receives only the spec.
	 */
	public void valueChanged(Object pValue) {
		getViewDelegate().checkboxChanged(checkBox());
	}

	@Override
	protected final void resize() {
		// Spec rectangle in GUI units; the int casts below truncate, so 10.9 becomes 10.
		Rect wSizeRect = this.component.rectWithInsets();
		GUIPageMetrics wPageMetrics = this.pageMetrics();
		double x = wPageMetrics.xInGUIUnits(wSizeRect.left());
		double y = wPageMetrics.yInGUIUnits(wSizeRect.top());
		double w = wPageMetrics.widthInGUIUnits(wSizeRect.width);
		double h = wPageMetrics.heightInGUIUnits(wSizeRect.height);
		// now set
		RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams)this.realCheckBox.getLayoutParams();
		wLP.leftMargin = (int)x;  wLP.topMargin = (int)y;
		wLP.width = (int)w;  wLP.height = (int)h;
		this.realCheckBox.setLayoutParams(wLP);
	}

	@Override
	protected boolean shouldInteract() {
		// Overrides the default of false, so the delegate decides whether a tap reaches the box.
		return getViewDelegate().checkboxShouldInteract(checkBox());
	}
}
