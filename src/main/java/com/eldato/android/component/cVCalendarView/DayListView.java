/*
 * A ListView that turns off over-scroll effects at construction and otherwise draws like its
 * parent class, since dispatchDraw only delegates to super.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

public class DayListView extends ListView{

	private Paint myPaint = new Paint();
	private Rect rect = new Rect();
	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
	
	public DayListView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  // Disables the edge effect shown when the list is dragged past its ends.
	  this.setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
}

}
