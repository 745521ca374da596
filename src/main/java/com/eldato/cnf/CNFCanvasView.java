/*
 * Android view that paints a GUIForm. Until invalidateWith supplies a form, onDraw shows a boxed
 * "Loading..." placeholder. Once a form is set, each draw passes the form the canvas clip bounds
 * and the viewport rect from setViewPortRect. The view's size comes straight from its layout
 * params.
 */
package com.eldato.cnf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.eldato.android.util.DisplayUtil;
import com.eldato.cnf.gui.GUIForm;

public class CNFCanvasView extends View {

	private GUIForm mForm;
	/**
	 * Reused on each draw to receive the clip bounds, so no Rect is allocated per frame.
	 */
	private Rect mClipRect = new Rect();
	/**
	 * Stays an empty rect at the origin until setViewPortRect is called.
	 */
	private com.eldato.cnf.spec.Rect mViewPortRect = new com.eldato.cnf.spec.Rect(0.0, 0.0, 0.0, 0.0);

	public CNFCanvasView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void invalidateWith(GUIForm pForm) {
		mForm = pForm;
		invalidate();
	}
	
	/**
	 * tell the container of this view whether this view is at the top
	 */
	public boolean isCanvasViewTop() {
		return true;
	}
	
	/**
	 * tell the container of this view whether this view is at the bottom
	 */
	public boolean isCanvasViewBottom() {
		return true;
	}
	
	public void setViewPortRect(com.eldato.cnf.spec.Rect pRect) {
		mViewPortRect = pRect;
	}
	
	protected void drawLoadingAnnotation(Canvas pCanvas) {
		   
	    // wM is the inset of the box from the view edges, and the box is one line of text tall
	    // plus 10dp of padding.
	    int wM = DisplayUtil.dpToPixels(20);
	    float wVW = getWidth();

	    float wTextSize = DisplayUtil.spToPixels(30);
	    float wVH = wTextSize + DisplayUtil.dpToPixels(10);
	    
	    Paint wLinePaint = new Paint();
	    wLinePaint.setAntiAlias(true);
	    wLinePaint.setARGB(255, 255, 255, 255);

	    pCanvas.drawRGB(255, 255, 255);
	    wLinePaint.setARGB(255, 0, 0, 0);

	    pCanvas.drawLine(wM, wM, wVW - wM, wM, wLinePaint);
	    pCanvas.drawLine(wM, wM, wM, wVH + wM, wLinePaint);
	    pCanvas.drawLine(wVW - wM, wVH + wM, wVW - wM, wM, wLinePaint);
	    pCanvas.drawLine(wVW - wM, wVH + wM, wM, wVH + wM, wLinePaint);
	    
	    wLinePaint.setTextAlign(Paint.Align.LEFT);
	    wLinePaint.setTextSize(wTextSize);        
	    // The baseline sits one text size below the top border, which puts the text inside the
	    // box, and x at 1.5 margins starts it half a margin right of the left border.
	    float wY = wM + wTextSize;
	    pCanvas.drawText("Loading...", (float) (wM * 1.5), wY, wLinePaint);
		
	}
	
	/**
	 * Once a form has been painted, a null form draws nothing rather than the placeholder.
	 */
	private boolean mCanvasDrawn;
	@Override
	protected void onDraw(Canvas pCanvas) {
		
		if (mForm == null) {
			// show a placeholder until the form is available
			if (!mCanvasDrawn) {
				
				drawLoadingAnnotation(pCanvas);
				
			}
		} else {

			mCanvasDrawn = true;			
			pCanvas.getClipBounds(mClipRect);
			// Android gives left, top, right and bottom, which are converted to origin plus size,
			// so (10,20,110,220) becomes (10,20,100,200).
			com.eldato.cnf.spec.Rect wCNFClipRect = new com.eldato.cnf.spec.Rect(mClipRect.left, mClipRect.top, mClipRect.right - mClipRect.left, mClipRect.bottom - mClipRect.top);
	
			mForm.handleCanvasPaint(pCanvas, wCNFClipRect, mViewPortRect);
			
		}
		
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// The parent's measure specs are ignored, so the layout params' width and height are used
		// as they stand.
		setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
		
	}

}
