package com.eldato.cnf.gui;

/**
 * A GUI component that shows, and may edit, the value of its binding.
 */
public interface GUIValueHolder {

	public Object getValue();

	public void setValue(Object pValue);

	public void setInError();

	public boolean isBoundCorrectly(GUIViewDelegate pGUIViewDelegate);

	/**
	 * Called before each layout with whether the value can be changed now.
	 */
	public void prepareForMode(boolean pIsMaintainableNow);

	public void requestFocusWithKeyboard();
}
