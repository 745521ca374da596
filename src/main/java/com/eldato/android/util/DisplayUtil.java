/*
 * Static display helpers. They convert between dp or sp and pixels using density values read once
 * from the application context and cached. They also hold three text sizes shared across the app
 * and build a bordered background for text views that changes its border colour on focus. The
 * cached densities are never refreshed after first use.
 */
package com.eldato.android.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;

public class DisplayUtil {
	
	// CONST //
	
	private static String BORDER_COLOR_NORMAL = "#D6D6D6";
	private static String BORDER_COLOR_FOCUSED = "#F7BB4E";
	
	// PROPS //
	
	private static Context fContext;
	
	private static Float fDensity;
	private static Float fScaledDensity;
	
	/**
	 * The text sizes stay 0 until their setters are called.
	 */
	private static int fTextSizeLarge;
	private static int fTextSizeMedium;
	private static int fTextSizeSmall;
	
	// DEF TEXT SIZE METHODS //
	
	public static int getTextSizeLarge() {
		
		return fTextSizeLarge;
	}
	
	public static void setTextSizeLarge(int pTextSize) {
		
		fTextSizeLarge = pTextSize;
	}
	
	public static int getTextSizeMedium() {
		
		return fTextSizeMedium;
	}
	
	public static void setTextSizeMedium(int pTextSize) {
		
		fTextSizeMedium = pTextSize;
	}

	public static int getTextSizeSmall() {
		
		return fTextSizeSmall;
	}
	
	public static void setTextSizeSmall(int pTextSize) {
		
		fTextSizeSmall = pTextSize;
	}
	
	public static void assignBackgroundColor(TextView pTV, int pColor) {
		
		UiUtil.setBackgroundDrawable(pTV, getControlBackground(pColor));
	}
	
	// CONVERION METHODS //
	
	public static int dpToPixels(int pDP) {
		
	    // Truncates toward zero: at density 1.5, 3dp gives 4.5 and returns 4, and 100dp gives 150.
	    return (int) (pDP * getDensity());
	}
	
	public static Float spToPixels(int pSP) {
		// The result is not rounded.
		return pSP * getScaledDensity();
	}
	
	public static int pixelsToDP(int pPixels) {
		
	    // Truncates as well, so a round trip can lose precision: 5px at density 1.5 gives 3.33 and
	    // returns 3.
	    return (int) (pPixels / getDensity());
	}
	
	public static float pixelsToSP(Float pPixels) {
		
	    return pPixels / getScaledDensity();
	}
	
	// COMMON METHODS //
	
	private static Context getContext() {
		
		// Context and densities are fetched on first use only.
		if(null == fContext)
		{
			fContext = AndroidApplicationProvider.getInstance().getContext();
		}
		
		return fContext;
	}
	
	private static Float getDensity() {
	
		if(null == fDensity)
		{
			fDensity = getContext().getResources().getDisplayMetrics().density;
		}
		
		return fDensity;
	}
	
	private static StateListDrawable getControlBackground(int pColor) {
		
		StateListDrawable wStateListDrawable = new StateListDrawable();

		GradientDrawable wNormal =  new GradientDrawable();
		wNormal.setColor(pColor);
		// Stroke width and corner radius are both 2dp.
		wNormal.setStroke(dpToPixels(2), Color.parseColor(BORDER_COLOR_NORMAL));
		wNormal.setCornerRadius(dpToPixels(2));
		
		GradientDrawable wFocused =  new GradientDrawable();
		wFocused.setColor(pColor);
		wFocused.setStroke(dpToPixels(2), Color.parseColor(BORDER_COLOR_FOCUSED));
		wFocused.setCornerRadius(dpToPixels(2));
		 
		// The focused entry must come first because StateListDrawable uses the first matching
		// entry, and the empty state set matches every state.
		wStateListDrawable.addState(new int[] {android.R.attr.state_focused}, wFocused);
		wStateListDrawable.addState(new int[] {}, wNormal);
		
		return wStateListDrawable;
	}
	
	private static Float getScaledDensity() {
		
		if(null == fScaledDensity)
		{
			fScaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
		}
		
		return fScaledDensity;
	}
}
