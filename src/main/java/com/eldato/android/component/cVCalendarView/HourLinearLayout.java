/*
 * LinearLayout that, after drawing its own content, strokes a one-pixel line in the calendar
 * divider colour across the bottom of the area being redrawn.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.eldato.android.library.v2.R;

public class HourLinearLayout extends LinearLayout {
	private Paint myPaint = new Paint();
	private Rect rect = new Rect();
	float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
	
	public HourLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The clip bounds, not the full view size, decide where the line starts, ends and lies, so
        // a partial redraw draws only that region's part of the line.
        canvas.getClipBounds(rect);
        
        // divider line along the bottom edge
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setStrokeWidth(1);
        myPaint.setColor(getResources().getColor(R.color.calendar_divider));
        
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, myPaint);
}
}
