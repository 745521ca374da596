package com.eldato.android.util;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CvLog;
import com.selnero.java.client.model.DataAnnotation;

public class UiUtil {

    /**
     * This one timestamp is shared by every caller, so any allowed action starts the gate for all
     * others.
     */
    private static long fLast        = 0;
    private static final long ELAPSED_GATE = 1500;    /* 1.5 secs */

    /**
     * @return true if it's okay to do some ui thing; else false
     * This method is to be used to cut down on button hammering.  If a button is clicked twice
     * in under this gate time, the 2nd click will be ignored.
     */
    public static boolean isAllowed() {
        // The check is strict. After an allowed call at t=1000, a call at 2500 is rejected and one
        // at 2501 is allowed. Rejected calls do not move fLast.
        boolean wAllowed = System.currentTimeMillis() - fLast > ELAPSED_GATE;
        if (wAllowed) {
            fLast = System.currentTimeMillis();
        } else {
            CvLog.d("UiUtil.isAllowed() - REJECTED");
        }
        return wAllowed;
    }

    /**
     * @return true if on the UI thread; false if not
     */
    public static boolean isUiThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    public static void setBackgroundColor(View pView, String pColorNumber) {
        setBackgroundColor(pView, toColorNumber(pColorNumber));
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundColor(View pView, int pColorNumber) {
        setBackgroundDrawable(pView, new ColorDrawable(pColorNumber));
    }

    /**
     * Version checks go through the provider rather than SDK_INT, so the lint warning is
     * suppressed here.
     */
    @SuppressLint("NewApi")
    public static void setBackgroundDrawable(View pView, Drawable pDrawable) {
        int wPaddingTop    = 0;
        int wPaddingLeft   = 0;
        int wPaddingRight  = 0;
        int wPaddingBottom = 0;

        // Before Lollipop, setting a background can replace the view's padding with the drawable's
        // padding, so the padding is saved here and restored afterwards.
        if (!AndroidApplicationProvider.getInstance().isOsLollipopOrGreater()) {
            wPaddingTop    = pView.getPaddingTop();
            wPaddingLeft   = pView.getPaddingLeft();
            wPaddingRight  = pView.getPaddingRight();
            wPaddingBottom = pView.getPaddingBottom();
        }

        // setBackground exists only from Jelly Bean on. Older versions use the deprecated setter.
        if (AndroidApplicationProvider.getInstance().isOsJellyBeanOrGreater()) {
            pView.setBackground(pDrawable);
        } else {
            pView.setBackgroundDrawable(pDrawable);
        }

        if (!AndroidApplicationProvider.getInstance().isOsLollipopOrGreater()) {
            pView.setPadding(wPaddingLeft, wPaddingTop, wPaddingRight, wPaddingBottom);
        }
    }

    /** Converts a color string to a color number.
     *
     * @param pColorString which CAN come in as a number
     * @return the color number; 0 if pColorString is null
     */
    public static Integer toColorNumber(String pColorString) {
        // A null color gives 0, which a ColorDrawable draws as fully transparent.
        Integer wAnswer = 0;
        if (pColorString != null) {
            wAnswer = DataAnnotation.toColorNumber(pColorString);
        }
        return wAnswer;
    }

}
