/*
 * Paints a horizontal or vertical bar that fills a fraction of the view, with an optional
 * background and a border drawn inside the edges. The owning chart writes the public paints and
 * settings directly and invalidates. onDraw then starts a ValueAnimator from the fraction
 * currently shown to value, and each animator tick invalidates again, so the bar moves over one
 * second, or jumps at once when animate is false. All geometry is recomputed from the view size on
 * every draw.
 */
package com.eldato.android.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a rectangular bar representing the provided 'value' property.
 * 
 *
 */
public class BarCanvas extends View implements ValueAnimator.AnimatorUpdateListener {

	private static final int ANIMATION_DURATION = 1000;
	public Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public Paint forePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	public boolean animate;
	public boolean drawBack;
	public String orientation;
	public boolean reverse;
	/**
	 * Fraction of the bar's extent to fill; asValue clamps the result, so values below 0 show an
	 * empty bar and values above 1 a full one.
	 */
	public float value;
	private ValueAnimator fValueAnimator;
	/**
	 * A single rectangle reused for both the background and the bar on each draw.
	 */
	private Rect fWorkRect = new Rect();

	public BarCanvas(Context pContext) {
		super(pContext);
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		this.invalidate();
	}
	
	@Override
	protected void onDraw(Canvas pCanvas) {
		// Nothing is drawn or animated before the view has a size. An animation starts only when
		// the target differs from the shown value and none is running, so the invalidations from
		// animator ticks do not restart it.
		if(this.getWidth() > 0 && this.getHeight() > 0) {
			if(!isAnimationCurrentOrRunning()){
				setupAndStartAnimation();
			}
			drawNow(pCanvas);
		}
	}

	/**
	 * Maps a fraction to a pixel coordinate on the bar's axis, and reversed ranges (x > y) are
	 * measured from the far end. Vertical, not reversed, height 200, fraction 0.25: 200 * 0.25 =
	 * 50, flipped to 150, so the bar spans 150 to 200 and grows from the bottom.
	 */
	private int asValue(float pValue) {
		Point wRange = null;
		if(isVertical()) {
			wRange = getRangeY();
		} else {
			wRange = getRangeX();
		}
		int wExtent = Math.abs(wRange.x - wRange.y);
		int wAnswer = (int)(wExtent * pValue);
		if(wRange.x > wRange.y) {
			wAnswer = wExtent - wAnswer;
		}
		wAnswer = Math.max(0, wAnswer);
		if(isVertical()) {
			wAnswer = Math.min(wAnswer, this.getHeight());
		} else {
			wAnswer = Math.min(wAnswer, this.getWidth());
		}
		return wAnswer;
	}
	
	private void drawNow(Canvas pCanvas) {
		if(this.drawBack) {
			fWorkRect.left = 0;
			fWorkRect.top = 0;
			fWorkRect.right = this.getWidth();
			fWorkRect.bottom = this.getHeight();
			pCanvas.drawRect(fWorkRect, backPaint);
		}
		
		fWorkRect.top = getBarTop();
		fWorkRect.right = getBarRight();
		fWorkRect.bottom = getBarBottom();
		fWorkRect.left = getBarLeft();
		pCanvas.drawRect(fWorkRect, forePaint);

		// Each line is inset by half the stroke width so the stroke stays inside the view. Stroke
		// 4 gives an inset of 2, and stroke 3 gives 1 because the cast happens before the
		// division.
		int wInset = (int) borderPaint.getStrokeWidth() / 2;
		pCanvas.drawLine(0 + wInset, 0 + wInset, this.getWidth() - wInset, 0 + wInset, borderPaint); // top
		pCanvas.drawLine(this.getWidth() - wInset, 0 + wInset, this.getWidth() - wInset, this.getHeight() - wInset, borderPaint); // right
		pCanvas.drawLine(this.getWidth() - wInset, this.getHeight() - wInset, 0 + wInset, this.getHeight() - wInset, borderPaint); // bottom
		pCanvas.drawLine(0 + wInset, this.getHeight() - wInset, 0 + wInset, 0 + wInset, borderPaint); // left
	}

	/**
	 * Only the end that moves along the bar's axis comes from asValue. Vertical reverse keeps the
	 * top at 0 and moves the bottom, so the bar hangs from the top; horizontal reverse moves the
	 * left edge instead.
	 */
	private int getBarBottom() {
		int wAnswer = 0;
		if(isHorizontal()) {
			wAnswer = this.getHeight();
		} else {
			if(reverse) {
				wAnswer = asValue(valueForEffect());
			} else {
				wAnswer = this.getHeight();
			}
		}
		return wAnswer;
	}

	private int getBarLeft() {
		int wAnswer = 0;
		if(isVertical()) {
			wAnswer = 0;
		} else {
			if(reverse) {
				wAnswer = asValue(valueForEffect());
			} else {
				wAnswer = 0;
			}
		}
		return wAnswer;
	}

	private int getBarRight() {
		int wAnswer = 0;
		if(isVertical()) {
			wAnswer = this.getWidth();
		} else {
			if(reverse) {
				wAnswer = this.getWidth();
			} else {
				wAnswer = asValue(valueForEffect());
			}
		}
		return wAnswer;
	}

	private int getBarTop() {
		int wAnswer = 0;
		if(isHorizontal()) {
			wAnswer = 0;
		} else {
			if(reverse) {
				wAnswer = 0;
			} else {
				wAnswer = asValue(valueForEffect());
			}
		}
		return wAnswer;
	}

	private Point getRangeX() {
		Point wAnswer = null;
		if(isHorizontal()) {
			if(reverse) {
				wAnswer = new Point(this.getWidth(),0);
			} else {
				wAnswer = new Point(0,this.getWidth());
			}
		} else {
			wAnswer = new Point(0,this.getWidth());
		}
		return wAnswer;
	}
	
	private Point getRangeY() {
		Point wAnswer = null;
		if(isVertical()) {
			if(reverse) {
				wAnswer = new Point(0,this.getHeight());
			} else {
				wAnswer = new Point(this.getHeight(),0);
			}
		} else {
			wAnswer = new Point(0,this.getHeight());
		}
		return wAnswer;
	}

	private boolean isAnimationCurrentOrRunning() {
		boolean wDefault = false;
		boolean wRunning = fValueAnimator != null && fValueAnimator.isRunning();
		// This is an exact float comparison with the last animated value. Before any animation the
		// shown value counts as 0, so a target of 0 never starts one.
		boolean wCurrent = this.value == valueForEffect();
		return wRunning || wCurrent ? true : wDefault;
	}

	private boolean isHorizontal() {
		return ComponentChartBar.ORIENTATION_HORIZONTAL.equals(orientation); 
	}
	
	private boolean isVertical() {
		return !isHorizontal();
	}
	
	private void setupAndStartAnimation() {
		// Created once, and its duration is fixed by animate at that moment; a duration of 0 makes
		// the bar jump straight to value.
		if(fValueAnimator == null) {
			fValueAnimator = new ValueAnimator();
			if(this.animate) {
				fValueAnimator.setDuration(ANIMATION_DURATION);
			} else {
				fValueAnimator.setDuration(0);
			}
			fValueAnimator.addUpdateListener(this);
		}
		// Starting from the shown value lets a new target continue from the bar's current position
		// instead of from zero.
		fValueAnimator.setFloatValues(valueForEffect(), this.value);
		fValueAnimator.start();
	}

	/**
	 * The value currently shown: the animator's last animated value, or 0 before any animator
	 * exists or has produced a value.
	 */
	private float valueForEffect() {
		float wAnswer = 0;
		Object wTest = null;
		if(fValueAnimator != null) {
			wTest = fValueAnimator.getAnimatedValue();
			if(wTest != null) {
				wAnswer = (Float)wTest;
			}
		}
		return wAnswer;
	}
}
