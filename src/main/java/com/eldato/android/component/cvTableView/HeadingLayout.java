/*
 * Lays out one row of column headings, for either the frozen columns or the scrollable rest, and
 * keeps each heading's width equal to a shared ColumnConstraints. initFor must run first to pick
 * this row's column range and register as a constraints listener. Widths are reapplied from
 * listener callbacks and, through a level-check comparison, in onMeasure; pinch gestures animate
 * one heading's height out and back.
 */
package com.eldato.android.component.cvTableView;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.eldato.android.component.cvTableView.TableViewUtil.TableType;

/**
 * ValueAnimator and the Animator listeners used for the pinch animations require API level 11.
 */
@TargetApi(11)
public class HeadingLayout extends LinearLayout implements IColumnsChangeListener { 
	/**
	 * Constraints level check last applied to the children; -1 differs from any value the counter
	 * reaches.
	 */
	private int fColumnLevelCheck = -1;
	private ColumnConstraints fColumnConstraints;
	private ColumnRange fColumnRange;
	/**
	 * Height recorded at the first pinch start and restored at pinch end; -1 means not yet
	 * recorded.
	 */
	private int fNormalHeaderHeight = -1;
	private boolean fMeasureNeeded = true;
	private TableType fHeaderType;
		
    public HeadingLayout(Context context) {
        super(context);
    }

    public HeadingLayout(Context pContext, AttributeSet pAttributeSet) {
        super(pContext, pAttributeSet);
    }
    
    public void initFor(ColumnConstraints pColumnConstraints, TableType pHeaderType){
    	fColumnConstraints = pColumnConstraints;
    	fHeaderType = pHeaderType;
    	initColumnRange();
    	fColumnConstraints.addOnFixedColumnsChangeListener(this);
    }
    
    public ColumnConstraints getColumnConstraints(){
    	return fColumnConstraints;
    }

    /**
     * Called via ColumnConstraints when the fixed columns count changes.
     */
	@Override
	public void onFixedColumnsCountChange(int pLevelCheck, int pOldValue,
			int pNewValue, int pTotalColumnCount) {
		// Only the index range changes here; setFixedColumnsCount also bumps the level check, so
		// the next onMeasure reapplies widths against the new range.
		initColumnRange();
	}

	/**
	 * Called via ColumnConstraints when a column width changes.  A column
	 * of -1 indicates a global change (reset).
	 */
	@Override
	public void onColumnWidthChange(int pColumn, int pLevelCheck, int pOldValue, int pNewValue) {
		if (getChildCount() > 0){
			// -1 is a reset: every column index, dummy included, is passed to adjustColumnWidth.
			if (pColumn == -1){ 
				for (int wI=0; wI < fColumnConstraints.getColumnCountWithDummy(); wI++){
					adjustColumnWidth(wI);
				}
			} else {
				adjustColumnWidth(pColumn);
			}				
			fColumnLevelCheck = pLevelCheck;
			fMeasureNeeded = true;  // << We must force remeasure
		}
	}
    
	@Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: with 2 of 5 columns fixed, the scrollable row's children heading, separator,
		// heading, separator, heading take the widths of columns 2, 3 and 4.
		if (getChildCount() > 0 && (fMeasureNeeded ||  fColumnLevelCheck != fColumnConstraints.getLevelCheck())){
			fMeasureNeeded = false;
			int wRealChildren = 0;
			View wView = null;
			for (int wI=0; wI < getChildCount(); wI++){
				wView = getChildAt(wI);
				if (TableViewUtil.isSeparator(wView) || TableViewUtil.isSkinnyFiller(wView)){
				} else {
					int wWidth = fColumnConstraints.getHeadingWidth(fColumnRange.start + wRealChildren);
					wView.getLayoutParams().width = wWidth;
					wRealChildren++;
				}
			}
			// wView is the last child of any kind; it gets the extra header pad in the scrollable
			// row, or in the fixed row when every column is fixed.
			if (wView != null && (!isFixed() || 
						(isFixed() 
							&& fColumnConstraints.getFixedColumnsCount() == fColumnConstraints.getColumnCountWithoutDummy()))
					){
				wView.getLayoutParams().width += TableViewUtil.getLastScrolledColHeaderPad();
			}
			fColumnLevelCheck = fColumnConstraints.getLevelCheck();
		}
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void adjustColumnWidth(int pColumn){
		if (getChildCount() > 0){
			int wTarget = -1;
			// Maps a constraints column to a heading position: direct in the fixed row, minus the
			// range start in the scrollable one, so column 3 of range 2..4 is heading 1; other
			// columns leave -1 and change nothing.
			if (isFixed() && pColumn <= fColumnRange.end){
				wTarget = pColumn;
			} else if (!isFixed() && pColumn >= fColumnRange.start){
				wTarget = pColumn - fColumnRange.start;
			}
			if (wTarget > -1){
				int wRealChildren = 0;
				for (int wI=0; wI < getChildCount(); wI++){
					View wView = getChildAt(wI);
					if (TableViewUtil.isSeparator(wView) || TableViewUtil.isSkinnyFiller(wView)){
					} else {
						if (wRealChildren == wTarget){
							int wWidth = fColumnConstraints.getHeadingWidth(pColumn);
							wView.getLayoutParams().width = wWidth;
							wView.requestLayout();
							break;
						}
						wRealChildren++;
					}
				}
			}
		}
	}
	
	/**
	 * Animates the heading of the pinched column back to its normal height.
	 */
	public void animateForPinchEnd(final int pInPinchCol){
		final View wV = getHeadingView(pInPinchCol);
		final ValueAnimator wA = getValueAnimator(wV.getHeight(), fNormalHeaderHeight, wV);
		wA.start();
		wA.addListener(new AnimatorListener(){
			@Override
			public void onAnimationCancel(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (wV instanceof LockableColumnHeading){
					((LockableColumnHeading)wV).onPinchEnd();
				}
				wV.setBackgroundDrawable(TableViewUtil.getHeaderBackgroundColor());
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationStart(Animator animation) {
			}
		});
	}
	
	/**
	 * Highlights the heading of the pinched column and animates it to the target height.
	 */
	public void animateForPinchStart(int pInPinchCol, int pTargetHeight){
		if (fNormalHeaderHeight == -1){
			fNormalHeaderHeight = getMeasuredHeight();
		}
		final View wV = getHeadingView(pInPinchCol);
		if (wV instanceof LockableColumnHeading){
			((LockableColumnHeading)wV).onPinchStart();
		}
		wV.setBackgroundColor(TableViewUtil.getHeaderBackgroundPinchColor());
		final ValueAnimator wA = getValueAnimator(wV.getHeight(), pTargetHeight, wV);
		wA.start();
	}

	private View getHeadingView(int pCol) {
		int wRealCount = 0;
		View wV = null;
		for (int wI=0; wI < getChildCount(); wI++){
			wV = getChildAt(wI);
			boolean wIsHeading = true;
			if (TableViewUtil.isSeparator(wV) || TableViewUtil.isSkinnyFiller(wV)){
				wIsHeading = false;
			} 
			if (wRealCount == pCol && wIsHeading){
				break;
			} else {
				if (wIsHeading){
					wRealCount++;
				}
			}
		}
		// With fewer real headings than pCol + 1, the last child is returned; null only when there
		// are no children.
		return wV;
	}	
	
	private ValueAnimator getValueAnimator(int pStart, int pEnd, final View pView) {
		final ValueAnimator wAnswer = ValueAnimator.ofInt(pStart,  pEnd);
		wAnswer.setDuration(300);        

		wAnswer.addUpdateListener(new AnimatorUpdateListener() {
             public void onAnimationUpdate(ValueAnimator animation) {
                 Integer value = (Integer) animation.getAnimatedValue();
                 // Each frame writes the animated height into the view's layout params and
                 // requests layout, so the heading resizes over 300 ms.
                 pView.getLayoutParams().height = value;
                 pView.requestLayout();
                }
         });   
		
		return wAnswer;
	}
	
	private void initColumnRange(){
		if (fHeaderType == TableType.FIXED){
			// The fixed row shows columns 0 to fixed count minus one; with no fixed columns this
			// is the empty range 0..-1.
			fColumnRange = new ColumnRange(0, fColumnConstraints.getFixedColumnsCount() - 1);
		} else {
	    	// The scrollable row runs from the first unfixed column to the last real column,
	    	// leaving out the dummy.
	    	fColumnRange = new ColumnRange(fColumnConstraints.getFixedColumnsCount(), fColumnConstraints.getColumnCountWithoutDummy() - 1); 
		}
	}
	
	private boolean isFixed(){
		return fHeaderType == TableType.FIXED;
	}
}
