/*
 * Single-line counterpart of the text area wrapper: an EditText bound to a GUITextField that
 * forwards focus changes and edits, with the cursor position, to the field's view delegate and GUI
 * component. For numeric properties, found through the delegate's property definition, a zero
 * value is blanked on focus so the user can type over it. An empty value is written back as "0"
 * when focus leaves. The GUITextField must be set before focus changes or setFocusable run, and
 * taps are ignored once setInError has been called.
 */
package com.eldato.cnf.real;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldato.android.ViewIdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUITextField;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

@TargetApi(11)
public class RealTextField extends EditText implements IRealField
{
	private GUITextField 	mGUITextField;
	
	private boolean		mInError;
	private boolean		mTouchEnabled	= true;
	
	public RealTextField(Context pContext)
	{
		super(pContext);
		setId(ViewIdFactory.generateViewId());
	}
	
	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUITextField;
	}
	
	public GUITextField getGUITextField()
	{
		return mGUITextField;
	}

	public void setGUITextField(GUITextField pGUITextField)
	{
		this.mGUITextField = pGUITextField;
	}
	
	public void setInError()
	{
		mInError = true;
		setBackgroundColor(Util.ERROR_COLOR_A);
	}
	
	@Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        
        // Looked up for both branches; a null definition skips the numeric handling.
        WSPropertyDef wPD = mGUITextField.getViewDelegate().getPropertyDef(getGUIComponent().component);
        
		if(focused)
		{
			if(wPD != null && wPD.isNumericType())
			{
				String wTest = mGUITextField.getValue().toString();

				// Only the exact texts "0" and "0.0" after trimming are blanked; "0.00" or "00"
				// stay.
				if(wTest.trim().equals("0") || wTest.trim().equals("0.0"))
				{
					mGUITextField.setToBlank();
				}
			}

			setSelection(getText().length());

			mGUITextField.getViewDelegate().textFieldReceivedFocus(mGUITextField.textField(), this.getX(), getCursorCoordinates());
		}
		else
		{
			String wTest = mGUITextField.getValue().toString();

			// A numeric field blanked on entry and left empty is stored as "0" before the delegate
			// is told focus was lost.
			if(wTest.trim().isEmpty() && wPD != null && wPD.isNumericType())
			{
				mGUITextField.setValue("0");
			}

			mGUITextField.getViewDelegate().textFieldLostFocus(mGUITextField.textField());
		}
    }
	
	@Override
	public void onTap(MotionEvent pEvent)
	{	
		if(!mInError)
		{
			requestFocus();
			
			InputMethodManager wIMM = (InputMethodManager) this.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			
			wIMM.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent pEvent)
	{
		boolean wResult = false;
		
		if(mTouchEnabled)
		{
			wResult = super.onTouchEvent(pEvent);
		}
		
		return(wResult);
	}

	@Override
	public void setEnableTouch(boolean pEnabled)
	{
		// Clearing focus first runs the loss branch, so an empty numeric field is reset to "0"
		// before touch is disabled.
		clearFocus();
		
		mTouchEnabled = pEnabled;
	}
	
	@Override
    protected void onTextChanged(CharSequence pText, int pStart, int pLengthBefore, int pLengthAfter)
    {
        super.onTextChanged(pText, pStart, pLengthBefore, pLengthAfter);
        
        if(mGUITextField != null){
        	mGUITextField.valueChanged(pText, getCursorCoordinates());
        }
    }

	@Override
	public void setFocusable()
	{
		if(!getGUIComponent().isMaintainableDef())
		{
			setFocusable(false);
		}
		else
		{
			setFocusableInTouchMode(true);
			setFocusable(true);
		}
	}
	
	/**
	 * Same x rule as the text area, but y is always the view's bottom edge: height 48 and getY
	 * 100.6 give 148.
	 */
	private PointF getCursorCoordinates()
	{
		int 	pos 		= getSelectionStart();
        Layout 	layout 		= getLayout();
        float	xPrimary	= 0;
        float	yPrimary	= 0;
        
        if(layout != null)
        {
        	xPrimary = layout.getPrimaryHorizontal(pos) + this.getX();
        	
        	if(xPrimary < 0 || xPrimary > getWidth())
        	{
        		xPrimary = getX() + getWidth();
        	}
        	
            yPrimary = getHeight() + (int) getY();
        }
        
        return(new PointF(xPrimary, yPrimary));
	}
}
