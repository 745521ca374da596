package com.eldato.cnf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CvLog;
import com.eldato.android.fragment.CNFViewFragment;
import com.eldato.android.util.DisplayUtil;
import com.eldato.cnf.gui.GUIButton;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIForm;
import com.eldato.cnf.gui.GUITappable;
import com.eldato.cnf.gui.GUIValueHolder;
import com.eldato.cnf.real.IRealField;
import com.eldato.cnf.spec.Button;

public class CNFFrameView extends RelativeLayout implements View.OnTouchListener, CNFViewFragment.PanCursorListener {

	private static String ELDATO = "ELDATO";

	/**
	 * Zoom is the ratio of the virtual width to the viewport width.
	 */
	private static int MIN_ZOOM = 1; // 100%
	private static int MAX_ZOOM = 20; // 2000%

	private static int CURSOR_BUFFER = DisplayUtil.dpToPixels(5); // keep the cursor this many pixels from the edge 

	private ScaleGestureDetector mPinchDetector;			// how we detect pinches
	private GestureDetector mGestureDetector;				// how we detect non-pinch touches
	private ViewTreeObserver.OnGlobalLayoutListener mViewListener;
	private Scroller mScroller;									// how we handle pans

	private FrameLayout mLayout;
	private RelativeLayout mControls;
	private CNFCanvasView mCanvas;

	private CNFController mController;

	private GUIForm mForm;
	private float mFormHeight;
	
	private PointF mWorkPoint = new PointF();
	/**
	 * mVirtualOrigin is kept at 0 or below; the document is shifted left and up by that amount.
	 * Document coordinates are screen coordinates minus the origin, and the scroll offsets report
	 * -origin.
	 */
	private PointF mVirtualOrigin = new PointF();		// how far the top-left virtual corner has slide right/down since the actual is at 0,0
	/**
	 * -1 marks that no size has been measured yet; onMeasure then adopts the measured size
	 * directly.
	 */
	private PointF mVirtualSize = new PointF(-1,-1);	// full-scale original-scale form size
	private PointF mViewPortSize = new PointF();			// full-scale viewable portion of the virtual (original-scale) form size
	private PointF mPrevOrigin = new PointF();
	private PointF mPrevViewPortSize = new PointF();
	private PointF mPrevVirtualSize = new PointF(-1,-1);
	private boolean mForceDraw = false;			// the first display of a form that has the same origin as the last-shown
																					// (since the shown is dispose()ed) must force a Canvas.invalidate()
	
	// Android does not call onLayout() when the keyboard is shown or hidden, so the controls are not re-placed.
	// While this is true, all controls are disabled on the next global layout without a keyboard.
	private boolean mNeedToDisable = true;
	/**
	 * Sentinel values ensure the first onMeasure never matches and always takes the full path.
	 */
	private Point mLastMeasure = new Point(-999,-999);
	private PointF mLastVirtaulSize = new PointF(-999,-999);
	private long mHack = 0;

	private CNFViewFragment.PanCursor mPanCursor;

	private IRealField mCurrentRealField;

	private boolean mIsScaling;

	// --------------------------------------------------------------------------------------------------------------

	public CNFFrameView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		
		mScroller = new Scroller(pContext);
		mPinchDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		mGestureDetector = new GestureDetector(this.getContext(), new MyGestureListener());

		setOnTouchListener(this);
		setFocusable(true);

		setWillNotDraw(false); // force onDraw() to always be called
		
	}
	
	
	// getters/setters----------------------------------------------------------------------------------------------

	/** Get the controller. */
	public CNFController getController() {
		return mController;
	}
	/** Set the controller. */
	public void setController(CNFController pController) {
		mController = pController;
	}
	
	public PointF getVirtualSize() {
		return mVirtualSize;
	}
	/**
	 * Set the virtual width of the form.
	 * This will also re-compute the calculated height since this is autoheight, and essentially 
	 *   indicates how much additional scrolling is now allowed. 
	 */
	public void setVirtualSize(PointF pSize) {
		mVirtualSize = pSize;
		if (mForm!=null) {
			// The height is the height of one laid-out page times the page count plus the
			// separators. For example, 500 * 3 + 20 = 1520. This overwrites y on the passed object
			// itself, so callers see the changed height.
			mFormHeight = (mForm.setAvailableLayoutSize(mVirtualSize.x, mVirtualSize.y)).y * mForm.pageCount() + 
				(float) mForm.totalPageSeperatorHeight();

			mVirtualSize.y = mFormHeight;
		}
		// Layout params are only reassigned when the int size actually changes, which avoids
		// needless relayouts. mLayout must already be set by initLayouts.
		if (mLayout.getLayoutParams().width != (int) mVirtualSize.x || 
			mLayout.getLayoutParams().height != (int) mVirtualSize.y) {
			ViewGroup.LayoutParams wLP = mLayout.getLayoutParams();
			wLP.width = (int) mVirtualSize.x;
			wLP.height = (int) mVirtualSize.y;
			mLayout.setLayoutParams(wLP);

			if (mCanvas!=null) {
				assignViewPortRect();

				wLP = mControls.getLayoutParams();
				wLP.width = (int) mVirtualSize.x;
				wLP.height = (int) mVirtualSize.y;
				mControls.setLayoutParams(wLP);

				wLP = mCanvas.getLayoutParams();
				wLP.width = (int) mVirtualSize.x;
				wLP.height = (int) mVirtualSize.y;
				mCanvas.setLayoutParams(wLP);
				
			}
		}
	}

	/** Set the root(s) that will be displayed/maintained. */
	public void setForm(GUIForm pForm) {
		// The old form is only released when a different one replaces it. initLayouts must have
		// run first, because mCanvas and mControls are used here.
		if (pForm!=mForm && mForm!=null) {
			mForm.release();
			mCanvas.invalidate();	// erase the canvas
		}
		mForm = pForm;	
		if (mForm != null) {
			disableAllControls();
			// This recomputes the height for the new form with the current width.
			setVirtualSize(mVirtualSize);
			mControls.setVisibility(VISIBLE);
			mCanvas.setVisibility(VISIBLE);
			mForceDraw = true;
			mHack = 0;
			requestLayout();
			invalidate();
		}
	}	

	
	// public methods---------------------------------------------------------------------------------------------
	
	
	public void initLayouts(
			FrameLayout pLayout, 
			RelativeLayout pControls, 
			CNFCanvasView pCanvas,
			CNFViewFragment pView) {

		mLayout = pLayout;
		mControls = pControls;
		mCanvas = pCanvas;
		mCanvas.setVisibility(VISIBLE);
		
		mViewListener = new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				// During a pinch the controls are already hidden and placed, so layout passes are
				// ignored.
				if (!mIsScaling) {		// don't respond to layouts while the user is scaling since we have already positioned all controls where they should be
					onCursorChange(mPanCursor);		// keep teh cursor visible, scrolling as needed
					
					// the following code is a hack to overcome the Android's showing the view above the keyboard, but not
					// positioning the actual Virtual Size of the document to be within the now-reduced actual view space (since
					// the key board is in the view).
					// Currently, Android does not call onLayout()/onMeasure() when the keyboard is displayed, even though the available
					// available view space has been drastically reduced.
					// So once the keyboard is gone, we disable all the controls so that the editing Controller detaches which forcily removes the IME or the Popup.

					Rect r = new Rect();
					getWindowVisibleDisplayFrame(r);
					int screenHeight = mControls.getRootView().getHeight();
					int heightDiff = screenHeight - (r.bottom - r.top);
					// The check is 100 raw pixels, not dp.
					if (heightDiff > 100) { 	//--- if more than 100 pixels, its probably a keyboard...
				    	Log.d(ELDATO, "YES KEYBOARD");
				    	
						mNeedToDisable = true;	// need to flag to detach the IME/Popup once the keyboard is gone
						
				    } else {
				    	Log.d(ELDATO, "NO KEYBOARD");

				    	if (mNeedToDisable) {
				    		disableAllControls();
				    		mNeedToDisable = false;
				    	}
						if (applyOriginLimits(mVirtualOrigin))		// make sure we're in bounds if the View Size has changed
							invalidate();

					}
				}
			}
    	};

	}
	
	public void invalidateView(View pView) {
		mCanvas.invalidate();
	}
	
	public void onMyConfigurationChanged(Configuration pNewConfig) {
		mHack = 0;
	}

	
	// interface PanCursorListener -----------------------------------------------------------------------------------------------------

	/**
	 * One of our PanCursor objects has moved, and we may need to adjust our viewPort
	 */
	@Override
	public void onCursorChange(CNFViewFragment.PanCursor pPanCursor) {
		if (!mIsScaling && pPanCursor!=null && pPanCursor.isLocked()) {
			mPanCursor = pPanCursor;					// save the PanCursor, so we know which one is "locked"
			
			// A running scroll is first jumped to its end, so the delta below is measured from
			// where the view will actually rest.
			if (!mScroller.isFinished()) {		// if it's not finished...
				mScroller.forceFinished(true);	// ...need to stop and update what we consider the actual location of the view
				mVirtualOrigin.x = mScroller.getFinalX();
				mVirtualOrigin.y = mScroller.getFinalY();
			}
			
			// how much movement is fine before it becomes not-visible? default->take the entire screen
			Rect wRect = new Rect();
			getWindowVisibleDisplayFrame(wRect);
			// These lines turn the visible window into document coordinates by subtracting the
			// (non-positive) origin. With a window width of 400 and an origin of -100, the visible
			// x range is 100..500. The top is taken as 0, not the window's own top.
			wRect.left   = (int) (wRect.left   - mVirtualOrigin.x);
			wRect.right  = (int) (wRect.right  - mVirtualOrigin.x);
			wRect.bottom = (int) (wRect.bottom - wRect.top - mVirtualOrigin.y);
			wRect.top    = (int) (0            - mVirtualOrigin.y);

			int wDeltaX = 0;
			if (pPanCursor.getX() > wRect.right) {	// need to scroll (left to move the cursor onto the screen)
				// A negative delta pushes the origin further negative and brings the cursor into
				// view, leaving CURSOR_BUFFER pixels beyond it.
				wDeltaX = wRect.right - (pPanCursor.getX() + CURSOR_BUFFER);
			} else if (pPanCursor.getX() < wRect.left) {	// need to scroll right to move the cursor onto the screen		
				wDeltaX = wRect.left - (pPanCursor.getLeftEdge());
			}
			int wDeltaY = 0;
			if (pPanCursor.getY() > wRect.bottom) {	// need to scroll (up) to move the cursor onto the screen
				wDeltaY = wRect.bottom - 
							(pPanCursor.getY() + 
									AndroidApplicationProvider.getInstance().getDisplayHeaderFooterSize());
			} else if (pPanCursor.getY() < wRect.top) {	
				wDeltaY = wRect.top - pPanCursor.getY();
			}

			if (wDeltaX != 0 || wDeltaY != 0) {
				mScroller.startScroll(
						(int) mVirtualOrigin.x, 
						(int) mVirtualOrigin.y, 
						wDeltaX, 
						wDeltaY);
				invalidate();	// force a call to onDraw()
			}
		}	
	}

	@Override
	public boolean onTouch(View v, MotionEvent pEvent) {
		//
		// Touch !!! We WILL be leveraging touches from this top layer, so mPanCursor listeners need to pass these
		// on if we're to ever receive!
		
		super.onTouchEvent(pEvent);
		// Gestures are only fed to the detectors while a form is shown. Returning true keeps the
		// rest of the event stream coming to this view.
		if (mForm!=null) {
			mPinchDetector.onTouchEvent(pEvent);
			mGestureDetector.onTouchEvent(pEvent);
		}
		return true;
	}
	
	@Override
	public void requestLayout() {
		mHack = 0;
		super.requestLayout();
	}

	public void start() {
		CvLog.d("CNFFrameView.shutdown");

        setOnTouchListener(this);

		// The listener only exists after initLayouts has been called.
		if (mViewListener!=null) {
			CvLog.d("CNFFrameView.start");
			getViewTreeObserver().addOnGlobalLayoutListener(mViewListener);
		}

	}
	
	@SuppressLint("NewApi")
	public void stop() {
		CvLog.d("CNFFrameView.stop");

		setOnTouchListener(null);

        if (mViewListener!=null) {
			// The older removal method is used before Jelly Bean, where the newer name is not
			// available.
			if (AndroidApplicationProvider.getInstance().isOsJellyBeanOrGreater()) {
				getViewTreeObserver().removeOnGlobalLayoutListener(mViewListener);
			} else {
				getViewTreeObserver().removeGlobalOnLayoutListener(mViewListener);
			}
        }
	}
	

	
	// protected methods--------------------------------------------------------------------------------------------
	
	// scroll bars //-----------------------------------------------------------------------------------
	
	@Override 
	protected int computeHorizontalScrollRange() {
		return (int) mVirtualSize.x;
	}
	@Override 
	protected int computeHorizontalScrollExtent() {
		return (int) mViewPortSize.x;
	}
	@Override 
	protected int computeHorizontalScrollOffset() {
		return (int) (0 - mVirtualOrigin.x);
	}
	@Override 
	protected int computeVerticalScrollRange() {
		return (int) (mFormHeight);
	}
	@Override 
	protected int computeVerticalScrollExtent() {
		return (int) mViewPortSize.y;
	}
	@Override 
	protected int computeVerticalScrollOffset() {
		return (int) (mVirtualOrigin.y    * -1);
	}

	// onDraw()
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas pCanvas) {
		// While the Scroller runs, its current position is the origin, and postInvalidate keeps
		// onDraw coming until it stops.
		if (mScroller.computeScrollOffset()) {		// because Scroller is in charge, we need to get his updated location
			mVirtualOrigin.x = mScroller.getCurrX();
			mVirtualOrigin.y = mScroller.getCurrY();
			postInvalidate();				// keep the display updating as long as the Scroller is updating
			awakenScrollBars();			// re-start the timer for hiding the scroll bars
			assignViewPortRect();
		}
		// Redraw and rescroll only when the origin or a size changed, or when a new form forces a
		// draw because its origin equals the previous form's.
		if (mForceDraw || 
			mPrevOrigin.x       != mVirtualOrigin.x       || mPrevOrigin.y       != mVirtualOrigin.y || 
			mPrevViewPortSize.x != mViewPortSize.x        || mPrevViewPortSize.y != mViewPortSize.y ||
			mPrevVirtualSize.x  != mVirtualSize.x         || mPrevVirtualSize.y  != mVirtualSize.y) {
			
			mForceDraw = false;
			mPrevOrigin.x       = mVirtualOrigin.x;
			mPrevOrigin.y       = mVirtualOrigin.y;
			mPrevViewPortSize.x = mViewPortSize.x;
			mPrevViewPortSize.y = mViewPortSize.y;
			mPrevVirtualSize.x  = mVirtualSize.x;
			mPrevVirtualSize.y  = mVirtualSize.y;
			mCanvas.invalidateWith(mForm);
			if (mLayout != null)
				mLayout.scrollBy((int) (mVirtualOrigin.x * -1) - mLayout.getScrollX(), (int) (mVirtualOrigin.y * -1) - mLayout.getScrollY());
		}
		
	}

	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight, int pBottom) {
		//-- the goal here is to determine each control's state BEFORE we start moving/updating them in the View
		//-- this is only needed when the realview is loaded the 1st time, but for now, this code need
		//-- gets called whenever we do a layout -- like when a keyboard is displayed-ignored
		for (int wI=0; wI<mControls.getChildCount(); wI++) {
			View wV = mControls.getChildAt(wI);
			if (wV instanceof IRealField) {
				GUIComponent wGC = ((IRealField) wV).getGUIComponent();
				if (wGC instanceof GUIValueHolder && !mController.isDestroyed()) {
					GUIValueHolder wGVH = (GUIValueHolder) wGC;
					boolean wIsMaintainableNow = mController.isMaintainableNow(wGC.component);
					wGVH.prepareForMode(wIsMaintainableNow);
				}
			}
		}

		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);

	}
	
	@Override
	protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
		
		long wNow = System.currentTimeMillis();

		if ((pWidthMeasureSpec == mLastMeasure.x && pHeightMeasureSpec == mLastMeasure.y) && 
			(mVirtualSize.x == mLastVirtaulSize.x && mVirtualSize.y == mLastVirtaulSize.y) && 
			(mHack++ > 1)) {			//!! seems to be calling a 2nd time (needed for pickers).  ...so add -this- one more time. more fun and games.
			this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());	

		    long wResizeTime = System.currentTimeMillis() - wNow;
		    CvLog.d(String.format("CNFFrameView.onMeasure-a duration: %s ", ((double) (wResizeTime)) / 1000 ));


		} else {
			
			super.onMeasure(pWidthMeasureSpec, pHeightMeasureSpec);
			
			float wW = getMeasuredWidth();	// this is the REAL size. This will be the size w/o regard to any setVirtualSize() since in a Fragment,
			float wH = getMeasuredHeight();	// the mVirtualSize wouldn't hold any true meaningful value if it hasn't been set during the build()
			boolean wIsNestedInSubpane = false;
			
			if (!wIsNestedInSubpane) {
				mViewPortSize.x = MeasureSpec.getSize(pWidthMeasureSpec);	// the developer's intention as to the VIEW part of our viewport
				mViewPortSize.y = MeasureSpec.getSize(pHeightMeasureSpec);
			} else {
				mViewPortSize.x = getWidth();
				mViewPortSize.y = getHeight();
			
			}
			
			if (mVirtualSize.x!=wW || mVirtualSize.y!=wH) {									//  since we may not know our default size, we turn that into a (scale factor !) 

				float wPrevWidth = mVirtualSize.x;
				if (mVirtualSize.x == -1) {															// first time we don't have size, so set it now
					setVirtualSize(new PointF(wW,wH));
				} else {																												// ...after initially setting the virtual size, we have to
					// The viewport size has already been replaced, so the factor is the old
					// virtual width over the new viewport width. The new virtual width therefore
					// stays the previous virtual width, truncated to an int, and the height scales
					// by the same factor. With a previous width of 800 and a viewport of 400x600,
					// the factor is 2 and the new size is 800x1200.
					float wFactor = wPrevWidth           / mViewPortSize.x;							// maintain our scale factor against the new base dimensions
					mWorkPoint.x = (int) (mViewPortSize.x * wFactor);
					mWorkPoint.y = (int) (mViewPortSize.y * wFactor);
					// setVirtualSize keeps the object it is given, so when no limit applies
					// mVirtualSize becomes the same object as mWorkPoint.
					setVirtualSize(applyScaleLimits(mWorkPoint));									// take the new dimensions and re-apply the shrink/grow factor
					applyOriginLimits(mVirtualOrigin);		
				}
				
				assignViewPortRect();
			}
			
			
			mLastMeasure.x = pWidthMeasureSpec;
			mLastMeasure.y = pHeightMeasureSpec;
			mLastVirtaulSize.x = mVirtualSize.x;
			mLastVirtaulSize.y = mVirtualSize.y;
			
		    long wResizeTime = System.currentTimeMillis() - wNow;
		    CvLog.d(String.format("CNFFrameView.onMeasure-b duration: %s ", ((double) (wResizeTime)) / 1000 ));

		}
	}

	
	// private methods -----------------------------------------------------------------------------------------------------------

	/**
	 * Limits on origin:
	 * -- never beyond the right edge of the form (ie bottomRight >= mViewPort.x/y) 
	 * -- never beyond the bottom of the form
	 * Returns true if the origin was changed.
	 */
	private boolean applyOriginLimits(PointF pOrigin) {
		float wOriginalX = pOrigin.x;
		float wOriginalY = pOrigin.y;
		
		// Only the right and bottom edges are clamped here. With a viewport of 400, a virtual
		// width of 1000 and an origin of -700, the right edge would sit at 300, so the origin
		// becomes 400 - 1000 = -600. A form narrower or shorter than the viewport snaps back to 0.
		if (pOrigin.x + mVirtualSize.x < mViewPortSize.x) {			// never allow pan to right of rightEdge of form
			if (mVirtualSize.x > mViewPortSize.x) {										// user preference length > view port length
				pOrigin.x = mViewPortSize.x - mVirtualSize.x;
			} else {
				pOrigin.x = 0;
			}
		}
		if (pOrigin.y + mFormHeight < mViewPortSize.y) {			// never allow pan below the bottom of the form
			if (mFormHeight > mViewPortSize.y) {											// the form's height > view port's height
				pOrigin.y = mViewPortSize.y - mFormHeight;
			} else {
				pOrigin.y = 0;
			}
		}
		
		return pOrigin.x != wOriginalX || pOrigin.y != wOriginalY;
	}
	
	/** Clamp the scale factor so the virtual width stays between MIN_ZOOM and MAX_ZOOM times the view port width. */
	private Float applyScaleFactorLimits(Float pFactor) {
		
		// The factor is clamped so that the virtual width times the factor stays between MIN_ZOOM
		// and MAX_ZOOM viewport widths. With a viewport of 400 and a virtual width of 1000, the
		// factor is limited to 0.4..8.
		float wMin = (float) ((mViewPortSize.x * MIN_ZOOM)/mVirtualSize.x);
		float wMax = (float) ((mViewPortSize.x * MAX_ZOOM)/mVirtualSize.x);
		float wAnswer = Math.max(wMin, pFactor);
		return Math.min(wAnswer, wMax);

	}

	private PointF applyScaleLimits(PointF pSize) {
		
		// Only the width is tested. When it is out of range, both dimensions are replaced with a
		// fresh point scaled from the viewport, and otherwise the same object is returned.
		if (pSize.x < (mViewPortSize.x * MIN_ZOOM)) {
			pSize = new PointF((float) (mViewPortSize.x * MIN_ZOOM), (float) (mViewPortSize.y * MIN_ZOOM));
		} else if (pSize.x >  (mViewPortSize.x * MAX_ZOOM)) {
			pSize = new PointF((float) (mViewPortSize.x * MAX_ZOOM), (float) (mViewPortSize.y * MAX_ZOOM));
		}
		
		return pSize;
	}

	/**
	 * Pass what part of the actual document is actually visible to the canvas
	 */
	private void assignViewPortRect() {
		com.eldato.cnf.spec.Rect wViewPort = new com.eldato.cnf.spec.Rect(mVirtualOrigin.x * -1, mVirtualOrigin.y * -1, mViewPortSize.x, mViewPortSize.y);		
		mCanvas.setViewPortRect(wViewPort);
	}
	
	/**
	 * Disables touch on all controls, hides the soft keyboard and forgets the current field.
	 */
	private void disableAllControls() {
		Log.d(ELDATO, "CNFFrameView.disableAllControls()");
		for (int wI=0; wI<mControls.getChildCount(); wI++) {
			View wV = mControls.getChildAt(wI);
			if (wV instanceof IRealField) {
				((IRealField) wV).setEnableTouch(false);
				((IRealField) wV).setFocusable();
			}
		}

		// Focus moves to the container so no field keeps it while the soft keyboard is hidden.
		mControls.requestFocus();
		InputMethodManager wImm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    wImm.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);

	    mCurrentRealField = null;

	}
	/** Disables all controls when a field is given. */
	private void disableAllControls(IRealField pField) {
		if (pField!=null) {
			disableAllControls();
		}
	}

	private int findDistance(Rect pR, Point pP) {
		int wAnswer;
		// Rect.contains excludes the right and bottom edges, but a point on those edges still
		// yields 0 below. For a rect 0,0,100,50 and a point (130,90), the distances are 30 and 40,
		// so the result is 50.
		if (pR.contains(pP.x, pP.y)) {
			wAnswer = 0;
		} else {
			float wDeltaX = 0;
			float wDeltaY = 0;
			if (pP.x<pR.left) {
				wDeltaX = pR.left - pP.x;
			} else
			if (pP.x>pR.right) {
				wDeltaX = pP.x - pR.right;
			}
			if (pP.y<pR.top) {
				wDeltaY = pR.top - pP.y;
			} else
			if (pP.y>pR.bottom) {
				wDeltaY = pP.y - pR.bottom;
			}
			
			// When the point is outside on one axis only, the distance is the gap on that axis.
			// Otherwise it is the straight-line distance to the nearest corner.
			if (wDeltaX == 0 || wDeltaY == 0) {
				wAnswer = (int) (wDeltaX + wDeltaY);
			} else {
			
			wAnswer = (int) Math.sqrt((wDeltaX * wDeltaX) + (wDeltaY * wDeltaY));
			}
		}
		return wAnswer;
	}

	private boolean isActiveButton(IRealField pField) {
		boolean wAnswer = false;
		
		if (pField.getGUIComponent() instanceof GUIButton) {
			wAnswer = mController.buttonShouldInteract((Button) pField.getGUIComponent().component);
		}
		return wAnswer;
	}
	
	// inner classes-----------------------------------------------------------------------------------------------

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		@Override
		public boolean onScale(ScaleGestureDetector pDetector) {
			
			float wScaleFactor = applyScaleFactorLimits(pDetector.getScaleFactor());		

			if (wScaleFactor != 1) {
				PointF wNewSize = new PointF(
						mVirtualSize.x * wScaleFactor,
						mVirtualSize.y * wScaleFactor);
				
				float wFocusX = pDetector.getFocusX() + (mVirtualOrigin.x*-1);
				float wNewFocusX = wFocusX * wScaleFactor;				// where the focus point would be after the scale
				  // The origin moves by how far the focus point shifts under scaling, so that
				  // point stays under the fingers. With origin -100, screen focus 200 (document
				  // 300) and factor 1.5, the point moves to 450 and the origin becomes -250, and
				  // 450 - 250 is still 200. The origin is never allowed above 0.
				  mVirtualOrigin.x = Math.min(0, mVirtualOrigin.x - ((wFocusX - wNewFocusX)*-1));	// alter the origin to keep this point in the same relative position

				float wFocusY = pDetector.getFocusY() + (mVirtualOrigin.y*-1);
				float wNewFocusY = wFocusY * wScaleFactor;				// where the focus point would be after the scale
					mVirtualOrigin.y = Math.min(0, mVirtualOrigin.y - ((wFocusY - wNewFocusY)*-1));	// alter the origin to keep this point in the same relative position
				
				setVirtualSize(wNewSize);
			}
			
			return true;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			
			// mIsScaling also makes onCursorChange and the global layout listener ignore changes
			// until onScaleEnd.
			mIsScaling = true;						// turn on isScaling so we don't respond to controls changing in size as the result of our own scaling

			InputMethodManager imm = (InputMethodManager) AndroidApplicationProvider.getInstance().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(getWindowToken(), 0);
			mForm.disableControls();
			mControls.setVisibility(INVISIBLE);
			
		    return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
			mIsScaling = false;			
			mForm.enableControls();
			mControls.setVisibility(VISIBLE);
			
			// This runs the height computation and layout params again for the final size.
			setVirtualSize(mVirtualSize);	// re-compute the entire layout
		}

	}

	@SuppressLint("NewApi")
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent event) {
			// Any touch stops a fling or cursor scroll in progress.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent pE1, MotionEvent pE2, float pVelocityX, float pVelocityY) {
			// Releasing the pan cursor stops it from pulling the view back against the user's
			// fling.
			if (mPanCursor!=null)
				mPanCursor.releasePanning();
			
			mScroller.forceFinished(true);
			// The fling bounds match the onScroll clamp. Only the vertical minimum is capped at 0.
			mScroller.fling(
					(int) mVirtualOrigin.x, 
					(int) mVirtualOrigin.y, 
					(int) pVelocityX, 
					(int) pVelocityY, 
					(int) (mViewPortSize.x - mVirtualSize.x),
					0, 
					(int) Math.min(0, mViewPortSize.y - mFormHeight),
					0);

			invalidate();
			
			return true;			// return true so the framework knows we've consumed this flag 
		}

		@Override
		public boolean onScroll(MotionEvent pE1, MotionEvent pE2, float pDistX, float pDistY) {
			if (mPanCursor!=null)
				mPanCursor.releasePanning();		// the only way you can "fight" a valid pan cursor is using your finger

			awakenScrollBars();
			
			float wNewX = mVirtualOrigin.x - pDistX;
			// The origin is kept between (viewport - virtual) and 0. With a viewport of 400, a
			// virtual width of 1000, an origin of -100 and a pDistX of 50, the result is -150
			// within [-600, 0]. When the form is narrower than the viewport, the result is 0.
			wNewX = Math.min(Math.max(wNewX, mViewPortSize.x - mVirtualSize.x), 0);
			float wNewY = mVirtualOrigin.y - pDistY;
			wNewY = Math.min(Math.max(wNewY, mViewPortSize.y - mFormHeight), 0);
			mVirtualOrigin.x = wNewX;
			mVirtualOrigin.y = wNewY;

			assignViewPortRect();		// push the changes over the canvas
			invalidate();				// push the changes over to any controls

			return true;			// return true so the framework knows we've consumed this flag 
		}

		@Override
		public boolean onSingleTapConfirmed (MotionEvent pEvent) {
			
			mCurrentRealField = null;
			boolean wWasButtonPressed = false;
			
			Point wP = new Point(
				(int) (pEvent.getX() + (mVirtualOrigin.x * -1)), 
				(int) (pEvent.getY() + (mVirtualOrigin.y * -1)));
			
			View wExactMatchView = null;
			boolean wExactMatch = false;
			View wClosestView = null;
			int wDistanceForNonMatch = DisplayUtil.dpToPixels(24);
			CvLog.d("DistanceForNonMatch: " + wDistanceForNonMatch);
			for (int wI=0; wI<mControls.getChildCount(); wI++) {

				View wV = mControls.getChildAt(wI);
				if (wV!=null && wV instanceof IRealField && ((IRealField) wV).getGUIComponent() instanceof GUITappable) {
					RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) wV.getLayoutParams();
					// Controls are positioned by their margins inside mControls, so the hit box is
					// built from the margins plus the size.
					Rect wR = new Rect(wLP.leftMargin, wLP.topMargin, wLP.leftMargin + wLP.width, wLP.topMargin + wLP.height);
					int wD = findDistance(wR, wP);
					// Every exact hit is reported to its component immediately, and the last exact
					// hit becomes the current field. Once one is found, the distance limit drops
					// to 0, so no later near miss can win.
					if (wD==0) {
						wExactMatchView = wV;
						wDistanceForNonMatch = 0;
						wExactMatch = true;
					} else
					if (wD < wDistanceForNonMatch) {
						wClosestView = wV;
						wDistanceForNonMatch = wD;
					}

					if (wD==0) {
						mCurrentRealField = (IRealField) wExactMatchView;
						mCurrentRealField.getGUIComponent().fieldTapped(mCurrentRealField, pEvent);		// ask the component to let the Field know that it was tapped
						wWasButtonPressed = isActiveButton(mCurrentRealField);
					}
				}
			}
			// Without an exact hit, the nearest tappable control within 24dp is used instead.
			if (!wExactMatch && wClosestView!=null) {
				mCurrentRealField = (IRealField) wClosestView;
				mCurrentRealField.getGUIComponent().fieldTapped(mCurrentRealField, pEvent);
				wWasButtonPressed = isActiveButton(mCurrentRealField);
			}

			// A tap on empty space drops focus and the keyboard.
			if (mCurrentRealField==null) {
				disableAllControls();
			} 
			
			getController().onSingleTapConfirmed(wWasButtonPressed);

			if (wClosestView!=null) {
				CvLog.d("Closest Match: " + wDistanceForNonMatch + "  " + wClosestView.getClass().getName());
			}
			return true;

		}
	}

}
