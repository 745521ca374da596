/*
 * A horizontal row whose children, which must all be TextViews, are resized after each layout pass
 * to equal shares of the row's width at their own measured height.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ListRegion extends LinearLayout {

	public ListRegion(Context pContext) {
		super(pContext);
	}
	
	public ListRegion(Context pContext, AttributeSet pAttributeSet) {
		super(pContext, pAttributeSet);
	}
	
	@Override
	protected void onLayout(boolean pChanged, int pLeft, int pTop, int pRight,
			int pBottom) {
		super.onLayout(pChanged, pLeft, pTop, pRight, pBottom);
		int wChildCount = getChildCount();
		if (wChildCount > 0) {
			// Integer division leaves the remainder unused; for example, 100 px over 3 children
			// gives 33 each.
			int wChildWidth = getWidth() / wChildCount; //remove margins?
			if (wChildWidth == 0)
				wChildWidth = 0;
			for (int wI = 0; wI < wChildCount; wI++) {
				TextView wTV = (TextView) getChildAt(wI);
				// Children whose params already match are skipped. Setting params requests another
				// layout, so skipping them is what stops repeated layout passes.
				if (wTV.getLayoutParams() != null && wTV.getLayoutParams().width == wChildWidth
						&& wTV.getLayoutParams().height == wTV.getMeasuredHeight())
					continue;
				LayoutParams wLP = new LinearLayout.LayoutParams(wChildWidth, wTV.getMeasuredHeight());
				wTV.setLayoutParams(wLP);
			}
		}
	}

}
