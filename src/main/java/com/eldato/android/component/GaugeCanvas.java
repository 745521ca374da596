/*
 * Draws a gauge pointer: a line from a pivot point to an end point, plus a dot at the pivot for
 * any style other than "line". The line's angle maps a value between 0 and 1 onto a span of
 * degrees, with 0 pointing straight up and angles growing clockwise. When onDraw sees that the
 * shown value differs from the clamped target and no animation is running, it starts a
 * ValueAnimator from the shown value to the target. Each animator update invalidates the view, so
 * drawing follows the animated value rather than `value` itself. Pivot and pointer lengths are
 * fractions of the view's width and height.
 */
package com.eldato.android.component;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class GaugeCanvas extends View implements AnimatorUpdateListener {
	
	private static final int ANIMATION_DURATION = 1000;
	private static final int RADIAL_SHIFT = 90;
	private static final float TO_RADIANS = 0.017453292F;

	public boolean animate;
	public int maxDegrees;
	public int minDegrees;
	public float pointerHorizontalLength;
	public Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public float pointerPivotX;
	public float pointerPivotY;
	public String pointerStyle;
	public float pointerThickness;
	public float pointerVerticalLength;
	public boolean reverse;
	public float value;
	
	private ValueAnimator fValueAnimator;
	
	public GaugeCanvas(Context pContext) {
		super(pContext);
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas pCanvas) {
		// Nothing is drawn and no animation starts until the view has a size.
		if (getWidth() > 0 && getHeight() > 0) {
			// Setting `value` and invalidating is enough to start a new sweep, which begins from
			// wherever the pointer is currently shown.
			if (!isAnimationCurrentOrRunning()) {
				setupAndStartAnimation();
			}
			drawNow(pCanvas);
		}
	}
	
	/**
	 * Maps a fraction onto the degree range. For example, min 270 and max 90 give an extent of
	 * 180, so 0.5 gives 90 + 270 = 360, which the loops keep and % 360 turns into 0 (straight up).
	 */
	private float asDegree(float pPercent) {
		float wAsDegrees = pPercent * rangeExtent();
		float wAnswer;
		if (!reverse) {
			wAnswer = wAsDegrees + minDegrees;
		} else {
			wAnswer = maxDegrees - wAsDegrees;
		}
		// The two loops bring the angle into 90..450, and the final % 360 leaves it in 0..360.
		while (wAnswer > 450)
			wAnswer -= 360;
		while (wAnswer < 90)
			wAnswer += 360;
		return wAnswer % 360;
	}
	
	private void drawNow(Canvas pCanvas) {
		pCanvas.drawColor(Color.TRANSPARENT);
		// pointerStyle must not be null here. The dot's radius equals the line thickness.
		if (!pointerStyle.equals("line")) {
			pCanvas.drawCircle(localPivotX(), localPivotY(), pointerThickness,
					pointerPaint);
		}
		pointerPaint.setStrokeWidth(pointerThickness);
		pCanvas.drawLine(localPivotX(), localPivotY(),
				xFor(asDegree(valueForEffect())),
				yFor(asDegree(valueForEffect())), pointerPaint);
	}
	
	private boolean isAnimationCurrentOrRunning() {
		boolean wRunning = fValueAnimator != null && fValueAnimator.isRunning();
		// This is exact float equality. Before any animator exists, valueForEffect is 0, so a
		// value of 0 counts as current and no animator is created.
		boolean wCurrent = valueToChart() == valueForEffect();
		return wRunning || wCurrent;
	}
	
	private float localPivotX() {
		return pointerPivotX * this.getWidth();
	}

	private float localPivotY() {
		return pointerPivotY * this.getHeight();
	}
	
	/**
	 * Interpolates the reach between the vertical length (at 0 and 180 degrees) and the horizontal
	 * length (at 90 and 270). For example, width 200, height 100 and both lengths 0.4 give wW 80
	 * and wH 40, so 45 degrees gives 40 + 0.5 * 40 = 60.
	 */
	private float radiusFor(float pDegrees) {
		float wW = this.getWidth() * this.pointerHorizontalLength;
		float wH = this.getHeight() * this.pointerVerticalLength;
		pDegrees %= 360;
		float wAnswer;
		// wDelta runs from wW back to wH and is used in the 90..180 and 270..360 segments.
		float wDelta = wH - wW;
		if (pDegrees <= 90.0) {
			wAnswer = wH + pDegrees / 90.0f * (wW - wH);
		} else if (pDegrees <= 180.0) {
			wAnswer = wW + (pDegrees - 90.0f) / 90.0f * wDelta;
		} else if (pDegrees <= 270.0) {
			wAnswer = wH + (pDegrees - 180.0f) / 90.0f * (wW - wH);
		} else {
			wAnswer = wW + (pDegrees - 270.0f) / 90.0f * wDelta;
		}
		return wAnswer;
	}
	
	/**
	 * Equal bounds mean a full circle. When min is greater than max the range wraps through 0, so
	 * 300 to 60 gives 360 - 300 + 60 = 120.
	 */
	private float rangeExtent() {
		float wAnswer;
		if (minDegrees == maxDegrees) {
			wAnswer = 360;
		} else if (minDegrees < maxDegrees) {
			wAnswer = maxDegrees - minDegrees;
		} else {
			wAnswer = 360 - minDegrees + maxDegrees;
		}
		return wAnswer;
	}
	
	private void setupAndStartAnimation() {
		// The animator is built once, and its duration is fixed from `animate` at that moment. A
		// duration of 0 makes the pointer jump straight to the target.
		if (fValueAnimator == null) {
			fValueAnimator = new ValueAnimator();
			if (animate) {
				fValueAnimator.setDuration(ANIMATION_DURATION);
			} else {
				fValueAnimator.setDuration(0);
			}
			fValueAnimator.addUpdateListener(this);
		}
		// The reused animator always starts from the value currently shown.
		fValueAnimator.setFloatValues(valueForEffect(), valueToChart());
		fValueAnimator.start();
	}
	
	/**
	 * Returns the last animated value, or 0 before any animation has run.
	 */
	private float valueForEffect() {
		float wAnswer = 0.0f;
		if (fValueAnimator != null) {
			Object wTest = fValueAnimator.getAnimatedValue();
			if (wTest != null) {
				wAnswer = (Float) wTest;
			}
		}
		return wAnswer;
	}
	
	private float valueToChart() {
		return Math.max(0, Math.min(1.0f, this.value));
	}

	/**
	 * Subtracting RADIAL_SHIFT makes 0 degrees point up, since Canvas y grows downward. The end
	 * point is clamped to the view's bounds.
	 */
	private float xFor(float pDegrees) {
		float wAnswer = (float) (localPivotX() + radiusFor(pDegrees)
				* Math.cos((pDegrees - RADIAL_SHIFT) * TO_RADIANS));
		wAnswer = Math.max(0, wAnswer);
		return Math.min(wAnswer, this.getWidth());
	}

	private float yFor(float pDegrees) {
		float wAnswer = (float) (localPivotY() + radiusFor(pDegrees)
				* Math.sin((pDegrees - RADIAL_SHIFT) * TO_RADIANS));
		wAnswer = Math.max(0, wAnswer);
		return Math.min(wAnswer, this.getHeight());
	}
	
}
