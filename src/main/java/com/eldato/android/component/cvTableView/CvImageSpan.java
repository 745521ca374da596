package com.eldato.android.component.cvTableView;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * Span that draws a drawable, at its set bounds, in place of the covered text. The alignment is
 * DynamicDrawableSpan.ALIGN_BOTTOM (0) or ALIGN_BASELINE.
 */
public class CvImageSpan extends ImageSpan {

	public CvImageSpan(Drawable pDrawable, int pVerticalAlignment) {
		super(pDrawable, pVerticalAlignment);
	}
}
