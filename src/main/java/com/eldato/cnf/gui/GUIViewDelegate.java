/*
 * Declares what the GUI wrappers need from the form that hosts them. There are callbacks per
 * component kind: changes, focus, value picks and whether interaction is allowed. There are also
 * shared services: a context, adding views, formatting values, property defs, the editor model,
 * resolving large binaries, an image loader and the component factory. In these wrappers, make
 * uses getContext and addView, and setupReal or isBoundCorrectly use getPropertyDef. setValue uses
 * formatValue, each shouldInteract asks the matching ...ShouldInteract method, and keyboard focus
 * or a pick request calls the matching ...PickValue method.
 */
package com.eldato.cnf.gui;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import com.eldato.android.util.AsyncImageLoader;
import com.eldato.cnf.spec.BarcodeScanner;
import com.eldato.cnf.spec.Button;
import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DatePicker;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.spec.TextArea;
import com.eldato.cnf.spec.TextField;
import com.eldato.cnf.spec.TimePicker;
import com.eldato.cnf.spec.ValuePicker;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.model.EditorModel;
import com.selnero.json.JSONException;

import java.io.IOException;

public interface GUIViewDelegate {
	
	/**
	 * The wrappers' make methods take this context from the top form's delegate to build their
	 * real views.
	 */
	public Context getContext();
	
	/**
	 * GUITextField passes the real view's x position and the cursor location here.
	 */
	public void textFieldChanged(TextField pTextField, float pX, PointF pPointInView);
	public void textFieldReceivedFocus(TextField pTextField, float pX, PointF pPointInScreen);
	public void textFieldLostFocus(TextField pTextField);
	/**
	 * Consulted by GUITextField.shouldInteract.
	 */
	public boolean textFieldShouldInteract(TextField pTextField);
	
	/**
	 * GUITextArea passes the real view's x position and the cursor location here.
	 */
	public void textAreaChanged(TextArea pTextArea, float pX, PointF pPointInView);
	public void textAreaReceivedFocus(TextArea pTextArea, float pX, PointF pPointInScreen);
	public void textAreaLostFocus(TextArea pTextArea);
	public boolean textAreaShouldInteract(TextArea pTextArea);
	
	public void checkboxChanged(CheckBox pCheckBox);
	public void checkboxPickValue(CheckBox pCheckBox);
	public boolean checkboxShouldInteract(CheckBox pCheckBox);
	
	public void datePickerPickValue(DatePicker pComponent);
	public boolean datePickerShouldInteract(DatePicker pComponent);
	
	public void timePickerPickValue(TimePicker pComponent);
    /**
     * Consulted by GUITimePicker.shouldInteract.
     */
    public boolean timePickerShouldInteract(TimePicker pComponent);
    
    /**
     * Called when a value picker is tapped or asked for keyboard focus.
     */
    public void valuePickerPickValue(ValuePicker pComponent);
    public boolean valuePickerShouldInteract(ValuePicker pComponent);

    /**
     * Called when a signature capture is tapped or asked for keyboard focus.
     */
    public void signatureCapturePickValue(SignatureCapture pComponent);
    public boolean signatureCaptureShouldInteract(SignatureCapture pComponent);

    public void buttonClick(Button pButton);
	public boolean buttonShouldInteract(Button pButton);

    /**
     * Take a picture, using whatever mechanism the view delegate provides
     *
     * @param pImage the image component.
     */
    public void imagePickValue(Image pImage);
	public boolean imageShouldInteract(Image pImage);

	public void barcodeScanValue(BarcodeScanner pBarcodeScanner);
	public boolean barcodeShouldInteract(BarcodeScanner pBarcodeScanner);

    /**
     * Call for a redraw.
     * NB: This is not a server request, but results in GUIComponent.renderSelf() being called.
     * @param pView view that's in need of updating.
     */
    public void invalidateView(View pView);

	/**
	 * Each make method calls this on the top form's delegate to place the new real view.
	 */
	public void addView(View pView);
	
	/**
	 * The returned string is what the text-based wrappers pass to setText in setValue.
	 */
	public String formatValue(Component pComponent, Object pObject);

    public boolean isMaintainableNow(Component pComponent);

    public EditorModel getEditorModel();

    /**
     * Declares checked JSON, IO and service exceptions, which callers must handle.
     */
    public void resolveLargeBinary(BinaryRef pBinaryRef, Component pComponent) throws JSONException, IOException, ServiceException;

	/**
	 * A null result makes GUISignatureCapture report a bad binding and makes the text setupReal
	 * methods skip property-based styling.
	 */
	public WSPropertyDef getPropertyDef(Component pComponent);

    /**
     * GUISignatureCapture passes this loader to each RealSignatureCapture it builds.
     */
    public AsyncImageLoader getImageLoader();

	public GUIComponentFactory getGUIComponentFactory();
	
}
