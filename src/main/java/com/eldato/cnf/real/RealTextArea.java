/*
 * Wraps an Android EditText as a multi-line input field bound to a GUITextArea, which must be
 * attached with setGUITextArea before focus changes or setFocusable run. A tap requests focus and
 * raises the soft keyboard unless the field was marked in error. Gaining focus moves the cursor to
 * the end and reports the cursor position to the component's view delegate. Each edit forwards the
 * new text and that position through valueChanged. A touch flag, when cleared, stops touch events
 * from reaching EditText.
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
import com.eldato.cnf.gui.GUITextArea;

@TargetApi(11)
public class RealTextArea extends EditText implements IRealField
{
	private GUITextArea 	mGUITextArea;
	
	private boolean		mInError;
	private boolean		mTouchEnabled	= true;
	
	public RealTextArea(Context pContext)
	{
		super(pContext);
		
		setId(ViewIdFactory.generateViewId());
	}
	
	@Override
	public void setEnableTouch(boolean pEnabled)
	{
		// Focus is dropped before the flag changes, so a field disabled while focused first tells
		// the delegate through textAreaLostFocus.
		clearFocus();
		
		mTouchEnabled = pEnabled;
	}

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUITextArea;
	}
	
	public GUITextArea getGUITextArea()
	{
		return mGUITextArea;
	}

	public void setGUITextArea(GUITextArea pGUITextArea)
	{
		this.mGUITextArea = pGUITextArea;
	}
	
	public void setInError()
	{
		mInError = true;
		setBackgroundColor(Util.ERROR_COLOR_A);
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
		
		// When touch is off, the event is reported as unconsumed (false) and EditText never sees
		// it.
		if(mTouchEnabled)
		{
			wResult = super.onTouchEvent(pEvent);
		}
		
		return(wResult);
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

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        
		if(focused)
		{
			setSelection(getText().length());
        	
			mGUITextArea.getViewDelegate().textAreaReceivedFocus(mGUITextArea.textArea(), this.getX(), getCursorCoordinates());
		}
		else
		{
			mGUITextArea.getViewDelegate().textAreaLostFocus(mGUITextArea.textArea());
		}
    }
    
    @Override
    protected void onTextChanged(CharSequence pText, int pStart, int pLengthBefore, int pLengthAfter)
    {
        super.onTextChanged(pText, pStart, pLengthBefore, pLengthAfter);
        
        if(mGUITextArea != null)
        {
        	mGUITextArea.valueChanged(pText, getCursorCoordinates());
        }
    }
    
	/**
	 * Converts the cursor position to parent coordinates. With getX() 40, width 200 and text x
	 * 120, the result is 160; a text x of 180 gives 220, which is past the width, so it snaps to
	 * 40+200=240. The y is the smaller of view height and text height, plus getY(): height 120,
	 * text 60 and getY 300.7 give 360. The result is (0,0) before layout.
	 */
	private PointF getCursorCoordinates()
	{
		int 	pos 		= getSelectionStart();
        Layout 	layout 		= getLayout();
        float	xPrimary	= 0;
        float	yPrimary	= 0;

        if(layout != null)
        {
        	xPrimary = layout.getPrimaryHorizontal(pos) + getX();
        	
        	if(xPrimary < 0 || xPrimary > getWidth())
        	{
        		xPrimary = getX() + getWidth();
        	}
        	
            yPrimary = Math.min(getHeight(), layout.getHeight()) + (int) getY();
        }
        
        return(new PointF(xPrimary, yPrimary));
	}
}
