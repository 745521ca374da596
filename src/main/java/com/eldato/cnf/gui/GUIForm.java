/*
 * Root container of a native form. It owns the page metrics that every child reaches through
 * pageMetrics, with a scale set from the available layout width divided by the form's width in
 * units. The host calls setAvailableLayoutSize when the size changes, which rebuilds the metrics
 * and resizes the whole tree, while render rebuilds them on each paint. It also counts the Page
 * children and draws the form background with separator bands between pages.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.eldato.android.CvLog;
import com.eldato.android.util.DisplayUtil;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.Page;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

/**
 * CLASS | UI | Form
 */
public class GUIForm extends GUIContainer {

    /**
     * While false, setAvailableLayoutSize only records the width and skips resizing.
     */
    private boolean mControlsEnabled = true;

    private GUIPageMetrics fPageMetrics;

    private float mAvailableLayoutWidth;
    private long mResizeTime;

    /**
     * Both start at 0, so the first call with a non-zero size always resizes.
     */
    private float mLastWidth, mLastHeight;  // size of the last resize

    public GUIForm(Form pForm, GUIViewDelegate pController) {
        super(pForm, pController);
        // The available width is still 0 here, so the scale is 0 until a layout size arrives.
        setPageMetrics();
    }

    public static GUIForm make(Spec pSpec, GUIViewDelegate pController) {
        return new GUIForm((Form) pSpec, pController);
    }

    public void disableControls() {
        mControlsEnabled = false;
    }

    public void enableControls() {
        mControlsEnabled = true;
    }

    public final Form form() {
        return (Form) component;
    }

    // how many pages does this form have?
    public final int pageCount() {
        int wAnswer = 0;
        for(Component c : form().children) {
        	if(c instanceof Page) wAnswer++;
        }
        // A form with no Page children is treated as one page.
        if(wAnswer==0) wAnswer=1; // this supports the case of NO pages
        return wAnswer;
    }
    
	@Override
	public GUIPageMetrics pageMetrics() {
		return fPageMetrics;
	}

    public int pageIndex(Page pPage) {
    	int wAnswer = 0;
    	for(Component c : form().children) {
    		// Counts the Page children before pPage, so children [PageA, Label, PageB] give 1 for
    		// PageB. When pPage is absent, the result is the total number of pages.
    		if(c==pPage) break;
    		if(c instanceof Page) {
    			wAnswer++;
    		}
    	}
    	return wAnswer;
    }

    public long getResizeTime() {
        return mResizeTime;
    }

    public void release() {
    	render(null,null,null);
    }

    /**
     * The width is always stored, but a resize runs only when controls are enabled and the width
     * or the height differs from the last resize.
     */
    public PointF setAvailableLayoutSize(float pWidth, float pHeight) {
        // The width is stored even when no resize follows, so the next render's setPageMetrics
        // uses it.
        mAvailableLayoutWidth = pWidth;
		if (mControlsEnabled 
				&& (pWidth != mLastWidth
				|| pHeight != mLastHeight)) {
			mLastWidth = pWidth;
			mLastHeight = pHeight;			
			long wNow = System.currentTimeMillis();
			this.form().resize();
			// The GUI resize reaches resizeSelf, which rebuilds the page metrics from the new
			// width before the children resize.
			this.resize();
			mResizeTime = System.currentTimeMillis() - wNow;
			// Time is measured in milliseconds and logged in seconds, so 250 ms logs 0.25.
			CvLog.i(String.format("GUIForm.setAvailableLayoutSize: %s x %s  %s", pWidth, pHeight, mResizeTime/1000.0));
		}
		return new PointF((float) pageMetrics().widthInGUIUnits(form().layout.widths.get(0).value),
                (float) pageMetrics().heightInGUIUnits(form().layout.heights.get(0).value));
    }

    public double singlePageSeperatorHeight() {
    	double wAnswer = 0;
    	if(pageCount()>1) {
    		// Each separator is 15 dp, converted to pixels and then to GUI units; a single-page
    		// form has none.
    		int wPixels = DisplayUtil.dpToPixels(15);
    		wAnswer = (float) pageMetrics().heightInGUIUnits(wPixels);
    	}   	
    	return wAnswer;
    }

    public double totalPageSeperatorHeight() {
    	double wAnswer = 0;
    	if(pageCount()>1) {
    		// One separator's height per page: a half band at the top, full bands between pages
    		// and a half band at the bottom.
    		wAnswer = singlePageSeperatorHeight() * pageCount();
    	}
    	return wAnswer;
    }

	/********** OVERRIDES *********/

	@Override
	public void render(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
        setPageMetrics();
        super.render(pCanvas, pClipRect, pViewPort);		
	}

	@Override
    protected void renderSelf(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
        if (this.isInView(pClipRect)) {
            Color wBC = this.form().backgroundColor;
            GUIGraphics.setWorkPaintColor(wBC);
            float wL = (float) this.pageMetrics().xInGUIUnits(this.form().layout.x.value);
            float wT = (float) this.pageMetrics().yInGUIUnits(this.form().layout.y.value);
            float wR = (float) this.pageMetrics().widthInGUIUnits(this.form().layout.widths.get(0).value);
            float wPageHeight = (float) this.pageMetrics().heightInGUIUnits(this.form().layout.heights.get(0).value);
            float wB = wPageHeight;
            // determine full height, which depends on pages and page seperators
            if(pageCount()>1) {
            	// Two pages of height P with separator s give 2P + 2s.
            	wB = (pageCount() * wB) + (float)this.totalPageSeperatorHeight();
            }
            GUIGraphics.WorkRectF.set(wL,wT,wR,wB);
            pCanvas.drawRect(GUIGraphics.WorkRectF, GUIGraphics.WorkPaint);
            Color wBC1 = new Color(50.0d,50.0d,50d,255.0d);
            GUIGraphics.setWorkPaintColor(wBC1);
            if(pageCount()>1) {
                // the first seperator is half height, the following ones full height
                float y=0; float h2 = (float)singlePageSeperatorHeight()/2.0F; float yy=h2;
            	for(int w=0; w<pageCount(); w++) {
            		GUIGraphics.WorkRectF.set(wL, wT+y, wR, wT+yy);
            		pCanvas.drawRect(GUIGraphics.WorkRectF, GUIGraphics.WorkPaint);		// draws the page seperator
            		y+=wPageHeight+h2;
            		h2 = (float)singlePageSeperatorHeight(); yy = y + h2;
            	}
            	yy -= (float)this.singlePageSeperatorHeight()/2.0F;
            	GUIGraphics.WorkRectF.set(wL, wT+y, wR, wT+yy);
            	pCanvas.drawRect(GUIGraphics.WorkRectF, GUIGraphics.WorkPaint);		// draws the page seperator
            }
        }
    }

    @Override
    protected void resizeSelf() {
    	this.setPageMetrics();
        super.resizeSelf();
    }

    private void setPageMetrics() {
        int wFormWidth = (int) this.form().layout.widths.get(0).value;
        int wFormHeight = (int) this.form().layout.heights.get(0).value;
        // Points per form unit; an available width of 1080 on a form 540 units wide gives 2.0.
        double wPointsPerUOM = ((double) mAvailableLayoutWidth / wFormWidth);
        fPageMetrics = new GUIPageMetrics(wFormWidth, wFormHeight, wPointsPerUOM);
    }
}
