/*
 * A column heading made of a lock icon followed by a single-line label that is cut off with an
 * ellipsis. Touches on the icon go to a GestureDetector. A confirmed single tap flips the lock
 * state, when the heading is maintainable, and tells the TableViewManager. A double tap works out
 * a column index and asks the manager to widen that column to fit its data. Only the five-argument
 * constructor runs init(), which creates the icon and label that setLockStatus, setLabel and the
 * pinch methods rely on.
 */
package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.library.v2.R;

/**
 * This view is the ultimate child in a column header view.  It provides column title
 * and hit area for column width fitting (double tap) and lock status capture (single tap)
 */
public class LockableColumnHeading extends LinearLayout {
	private GestureDetector	fGestureDetector;
	private boolean 		fLockStatus;
	/**
	 * Used only as the first text in init; setLabel writes to the TextView directly and does not
	 * update this field.
	 */
	private String 			fLabel = "";
	private boolean 		fMaintainable;
	private ImageView 		fLockImage;
	private TextView 		fTextView;
	private TableViewManager fTableViewManager;

	//------------------------------------------------------------------------------------------
	// Construct
	//------------------------------------------------------------------------------------------
	public LockableColumnHeading(Context context) {
        super(context);
     }
	public LockableColumnHeading(Context context, AttributeSet attrs) {
        super(context, attrs);
	}

	/**
	 * init must run before setLockStatus and setLabel because both use views that init creates.
	 */
	public LockableColumnHeading(Context pContext, TableViewManager pTVM, boolean pMaintainable, boolean pLockStatus, String pLabel) {
		this(pContext);
		fTableViewManager = pTVM;
		fMaintainable = pMaintainable;
		init();
		setLockStatus(pLockStatus);
		setLabel(pLabel);
	}

	public boolean getLockStatus() {
		return fLockStatus;
	}

	/**
	 * Changes only the state and the icon; the manager is told about a toggle in
	 * onSingleTapConfirmed, not here.
	 */
	public void setLockStatus(boolean p) {
		fLockStatus = p;
		if (fLockStatus) {
			fLockImage.setImageDrawable(getResources().getDrawable(R.drawable.column_locked));
		} else {
			fLockImage.setImageDrawable(getResources().getDrawable(R.drawable.column_unlocked));
		}
	}

	public void setTextColor(int pColor) {
		// The null check lets these calls work on headings built with the view-only constructors,
		// where init never ran.
		if (fTextView != null) {
			fTextView.setTextColor(pColor);
		}
	}

	public void setTextSize(int pUnit, float pSize) {
		if (fTextView != null) {
			fTextView.setTextSize(pUnit, pSize);
		}
	}
	
	public void setLabel(String pLabel) {
		fTextView.setText(pLabel);
	}
	
	//------------------------------------------------------------------------------------------
	// alters the gravity of the lock icon following a pinch event to left align it within column
	//------------------------------------------------------------------------------------------
	public void onPinchEnd() {
		((LinearLayout.LayoutParams)fLockImage.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
	}

	//------------------------------------------------------------------------------------------
	public void onPinchStart() {
		((LinearLayout.LayoutParams)fLockImage.getLayoutParams()).gravity = Gravity.TOP | Gravity.LEFT;
	}

	//------------------------------------------------------------------------------------------
	private void init() {
		
		// build the column header
		setPadding(0, 0, 0, 0);
		
		// The label is created first but added after the icon, so the icon sits at the left.
		fTextView = new TextView(this.getContext());
		fTextView.setText(fLabel);
		fTextView.setSingleLine();
		fTextView.setEllipsize(TextUtils.TruncateAt.END);
		
		fLockImage = new ImageView(this.getContext());
		// addView with WRAP_CONTENT gives the icon LinearLayout.LayoutParams, which the cast on
		// the next line needs.
		addView(fLockImage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams)fLockImage.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		fLockImage.setPadding(0, 0, 5, 0);
		addView(fTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		fGestureDetector = new GestureDetector(getContext(), new MyGestureDetector());

		
		// touch listener for locking mechanism
		OnTouchListener wOTL = new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent pEvent) {
				// Only the lock icon has this listener, so taps anywhere else on the heading are
				// not seen by the detector.
				return fGestureDetector.onTouchEvent(pEvent);
			}
		};
		fLockImage.setOnTouchListener(wOTL);
	}

	//------------------------------------------------------------------------------------------
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {		
		//------------------------------------------------------------------------------------------
		@Override
		public boolean onDown ( MotionEvent e)
		{
			// Returning true on down is needed for the detector to receive the rest of the gesture
			// and recognize taps.
			return true;
		}

		//------------------------------------------------------------------------------------------
		@Override
		public boolean onDoubleTap ( MotionEvent e)
		{
			// The parent must be a LinearLayout.
			LinearLayout wParent = (LinearLayout)LockableColumnHeading.this.getParent();
			// An unlocked heading uses the fixed-column count, which is the first column of the
			// scrolling part. A locked heading counts the LockableColumnHeading siblings before
			// it: with the children [heading, separator, this heading], wCol is 1.
			int wCol = 0;
			
			// test if the column being sized is in the floater
			if (!getLockStatus()) {
				// apply constrains to floater
				wCol = fTableViewManager.getColumnConstraints().getFixedColumnsCount();
			
			// test if the column being sized is in the master
			} else {
				// the column index is the position among the headings
				for (int wI = 0; wI < wParent.getChildCount(); wI ++) {
					View wV = wParent.getChildAt(wI);
					if (wV instanceof LockableColumnHeading) {
						if (wV == LockableColumnHeading.this) {
							break;
						}
						wCol = wCol + 1;
					}
				}
			}
			
			// adjust column width to best fit contents
			fTableViewManager.expandToMaxDataWidth(wCol);
			
			// Returning false tells the detector the double tap was not consumed.
			return false;
		}
		
		//---------------------------------------------------------------------------------
		@Override
		public boolean onSingleTapConfirmed ( MotionEvent e) {
			// Non-maintainable headings ignore single taps. The state is flipped first so the
			// manager receives the new value.
			if ( fMaintainable ) {
				setLockStatus(!fLockStatus);
				fTableViewManager.columnLockToggle(fLockStatus);
			}
			return false;
		}
	}
}
