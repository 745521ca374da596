/*
 * LinearLayout that paints the left half of its redrawn area solid magenta over whatever the
 * superclass drew.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class HourView extends LinearLayout {
	private Rect rect = new Rect();
	private Paint myPaint = new Paint();
	
	public HourView(final Context pContext, final AttributeSet pAttributeSet){
		super(pContext, pAttributeSet);
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.getClipBounds(rect);
        // Halves the clip width from its left edge: a clip spanning 10..110 becomes 10..60.
        rect.right = rect.width()/2 + rect.left;
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(Color.MAGENTA);
        canvas.drawRect(rect, myPaint);
	}
}
