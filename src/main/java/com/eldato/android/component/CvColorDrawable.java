/*
 * A ColorDrawable that reports its current bounds as its intrinsic size, so a plain colour can
 * stand in for an image of given dimensions.
 */
package com.eldato.android.component;

import android.graphics.drawable.ColorDrawable;

public class CvColorDrawable extends ColorDrawable {

    public CvColorDrawable() {
        super();
    }

    public CvColorDrawable(final int pColor) {
        super();
        setColor(pColor);
    }

    @Override
    public int getIntrinsicHeight() {
        int wAnswer = super.getIntrinsicHeight();
        if (getBounds() != null) {
            // For bounds (0, 0, 120, 80) this yields 80.
            wAnswer = getBounds().bottom - getBounds().top;
        }
        return wAnswer;
    }

    @Override
    public int getIntrinsicWidth() {
        int wAnswer = super.getIntrinsicHeight();
        if (getBounds() != null) {
            wAnswer = getBounds().right - getBounds().left;
        }
        return wAnswer;
    }

}
