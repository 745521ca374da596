/*
 * Draws a gauge as a background image with a pointer drawn on top of it, and keeps a formatted
 * value label in step with both. Almost every setter stores its property and calls updateContent.
 * updateContent rewrites the label, copies all pointer settings and the value (as a percent of the
 * min/max range) onto the GaugeCanvas, and redraws it. It also posts an image load when the gauge
 * image URL has changed and the view has a size. When the image arrives or fails,
 * ImageLoadListener records its native size and calls applyGaugeCanvasSizing. That method sizes
 * and centers the canvas and the image view as one box, then calls updateContent again.
 */
package com.eldato.android.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.util.ImageViewLoadListener;
import com.eldato.soi.v02.connector.json.BinaryRef;

public class ComponentChartGauge extends LabeledChart {

	/**
	 * Inner class, so it writes this gauge's bitmap size fields and resizes the canvas once a load
	 * finishes.
	 */
	public class ImageLoadListener extends ImageViewLoadListener {

		public ImageLoadListener(ImageView pImageView, Point pSize) {
			super(pImageView, pSize);
		}

		/**
		 * The placeholder is ignored, so the view keeps its current image while the async load
		 * runs.
		 */
		public void imageIsLoadingAsync(Bitmap pPlaceholderBitmap) {
		}

		@Override
		public void imageLoaded(Bitmap pBitmap) {
			// Creating the BitmapDrawable with the application Resources makes its intrinsic size
			// follow screen density.
			Resources wRes = AndroidApplicationProvider.getInstance().getContext().getResources();
			// A null bitmap is handled as a failed load.
			if (pBitmap == null) {
				imageLoadFailed();
			} else {
				BitmapDrawable wBD = new BitmapDrawable(wRes, pBitmap);
				// The native size is stored so applyGaugeCanvasSizing can keep the image's aspect
				// ratio.
				fBitmapNativeWidth = wBD.getIntrinsicWidth();
				fBitmapNativeHeight = wBD.getIntrinsicHeight();
				fImageView.setImageDrawable(wBD);
				// Stretch mode fills the whole box and ignores aspect ratio. Every other mode
				// keeps the aspect ratio. This matches the box that applyGaugeCanvasSizing
				// computes.
				if (isStretchMode()) {
					fImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				} else {
					fImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
				applyGaugeCanvasSizing();
			}
		}

		@Override
		public void imageLoadFailed() {
			super.imageLoadFailed();
			// With no bitmap, the native size becomes a square of the smaller view side. For
			// example, a 300x200 view gives 200x200, so the pointer still gets a square, centered
			// canvas.
			fBitmapNativeWidth = Math.min(ComponentChartGauge.this.getWidth(), ComponentChartGauge.this.getHeight());
			fBitmapNativeHeight = Math.min(ComponentChartGauge.this.getWidth(), ComponentChartGauge.this.getHeight());
			applyGaugeCanvasSizing();
		}

	}

	/**
	 * Values for setGaugeImageMode. Only GAUGE_MODE_STRETCH is compared in this class, so any
	 * other value, or null, keeps the aspect ratio.
	 */
	public static final String GAUGE_MODE_CROP = "crop";

	public static final String GAUGE_MODE_FIT = "fit";

	public static final String GAUGE_MODE_STRETCH = "stretch";

	/**
	 * Pointer style names copied to GaugeCanvas.pointerStyle. STYLE_BASIC is the default.
	 */
	public static final String STYLE_BASIC = "basic";
	public static final String STYLE_LINE = "line";
	
	private static final Integer DEFAULT_POINTER_COLOR = Color.BLACK;
	
	/**
	 * In dp. The constructor converts it to pixels.
	 */
	private static final Integer DEFAULT_TEXT_SIZE = 18;
	
	private static final Integer DEFAULT_LABEL_COLOR = Color.BLACK;

	/**
	 * Default pattern handed to setValueFormat for the value label.
	 */
	private static final String DEFAULT_FORMAT = "${0}%";

	private boolean animate = true;

	/**
	 * The maximum value.
	 */
	private Double maxValue;

	/**
	 * For rendering this is in degrees. For example, 45 degrees is the same as
	 * 1/8 of a circle.
	 */
	private int maxDegrees = 360;

	/**
	 * The minimum value.
	 */
	private Double minValue;

	/**
	 * For rendering, this is in degrees. For example, 45 degrees is the same as
	 * 1/8 of a circle.
	 */
	private int minDegrees = 0;

	/**
	 * The color of the pointer.
	 */
	private int pointerColor = DEFAULT_POINTER_COLOR;

	/**
	 * The fraction of the image horizontal width to use in determining the
	 * height of the pointer.
	 */
	private float pointerHorizontalLength = .45f;

	/**
	 * The fraction of the image horizontal width to use in determining the
	 * horizontal center of the pivot point.
	 */
	private float pointerPivotX = .5f;

	/**
	 * The fraction of the image vertical height to use in determining the
	 * vertical center of the pivot point.
	 */
	private float pointerPivotY = .5f;

	/**
	 * The style of the pointer.
	 */
	private String pointerStyle = STYLE_BASIC;

	/**
	 * The thickness of the pointer, scaled by the CNF scaling factor.
	 */
	private int pointerThickness = 0;

	/**
	 * The fraction of the image vertical height to use in determining the
	 * height of the pointer.
	 */
	private float pointerVerticalLength = .45f;

	/**
	 * The value field to chart.
	 */
	private Double value;

	/**
	 * If true, the placement and orientation of the pointer is to be made in
	 * the opposite direction.
	 */
	private boolean reverse;

	/**
	 * The gauge canvas for non-mesh rendering.
	 */
	private GaugeCanvas fGaugeCanvas;

	/**
	 * An ImageView to mount a bitmap image of a gauge mesh.
	 */
	private ImageView fImageView;

	/**
	 * Stays -1 until a load succeeds or fails. In non-stretch mode, applyGaugeCanvasSizing passes
	 * it to scaleToFit.
	 */
	private int fBitmapNativeHeight = -1; 
	
	private int fBitmapNativeWidth = -1;

	/**
	 * Starts empty, so the first non-null URL differs from it. It is updated inside the posted
	 * load runnable.
	 */
	private String fLastLoadedURL = "";
	
	/**
	 * Set by applyCnfScaling. It multiplies the pointer thickness and is passed to positionLabel.
	 */
	private double fCnfScalingFactor = 1;
	
	/**
	 * The image view is added before the canvas, so the pointer draws over the image. Both fill
	 * the parent until applyGaugeCanvasSizing sets their real box.
	 */
	public ComponentChartGauge(Context pContext) {
		super(pContext, new TextView(pContext));

		fImageView = new ImageView(pContext);
		RelativeLayout.LayoutParams wImageViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(fImageView, wImageViewLP);
		
		fGaugeCanvas = new GaugeCanvas(pContext);
		// Round caps on the pointer stroke.
		fGaugeCanvas.pointerPaint.setStrokeCap(Paint.Cap.ROUND);
		RelativeLayout.LayoutParams wGaugeCanvasLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(fGaugeCanvas, wGaugeCanvasLP);

		// set label defaults

		setValueTextSizePxls(DisplayUtil.dpToPixels(DEFAULT_TEXT_SIZE));
		setValueFormat(DEFAULT_FORMAT);
		setValueColor(DEFAULT_LABEL_COLOR);

		// Pushes the default color into the canvas paint. setPointerThickness only stores its
		// value, which is applied at the next updateContent.
		setPointerColor(pointerColor);
		setPointerThickness(pointerThickness);

		// Build the setup runnable
		fSetup = new Runnable() {
			@Override
			public void run() {
				// Posted from onLayout, so the refresh runs after layout with the new width and
				// height.
				updateContent();
			}
		};
	}

	public boolean getAnimate() {
		return animate;
	}

	public void setAnimate(boolean animate) {
			this.animate = animate;
			updateContent();
	}

	public String getGaugeImageURL() {
		return fGaugeImageURL;
	}

	/**
	 * Null, or the literal string "null", stops any image load.
	 */
	private String fGaugeImageURL;
	public void setGaugeImageURL(String pURL) {
		fGaugeImageURL = pURL;
		updateContent();
	}

	public String getGaugeImageMode() {
		return fGaugeImageMode;
	}

	private String fGaugeImageMode;
	public void setGaugeImageMode(String pMode) {
		fGaugeImageMode = pMode;
		updateContent();
	}

	public int getMaxDegrees() {
		return maxDegrees;
	}

	/**
	 * Upper end of the sweep in degrees, copied to the canvas. The values are not clamped or
	 * checked against minDegrees.
	 */
	public void setMaxDegrees(int pMaxDegrees) {
		maxDegrees = pMaxDegrees;
		updateContent();
	}

	public int getMinDegrees() {
		return minDegrees;
	}

	public void setMinDegrees(int pMinDegrees) {
		minDegrees = pMinDegrees;
		updateContent();
	}

	public Double getMinValue() {
		return minValue;
	}

	/**
	 * May be null. Passed as is to buildLabelValue and valueAsPercent.
	 */
	public void setMinValue(Double minValue) {
		this.minValue = minValue;
		updateContent();
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
		updateContent();
	}

	public Integer getPoionterColor() {
		return pointerColor;
	}

	/**
	 * A null argument falls back to black. The color goes straight to the paint without a full
	 * updateContent.
	 */
	public void setPointerColor(Integer pointerColor) {
		this.pointerColor = (pointerColor != null) ? pointerColor : DEFAULT_POINTER_COLOR;
		if (pointerColor != null) {
			fGaugeCanvas.pointerPaint.setColor(pointerColor);
		} else {
			fGaugeCanvas.pointerPaint.setColor(DEFAULT_POINTER_COLOR);
		}
	}

	public float getPointerHorizontalLength() {
		return pointerHorizontalLength;
	}

	/**
	 * The parameter holds a length fraction of the width despite its name.
	 */
	public void setPointerHorizontalLength(float pPivot) {
		pointerHorizontalLength = pPivot;
		updateContent();
	}

	public float getPointerPivotX() {
		return pointerPivotX;
	}

	public void setPointerPivotX(float pPivot) {
		pointerPivotX = pPivot;
		updateContent();
	}

	public float getPointerPivotY() {
		return pointerPivotY;
	}

	public void setPointerPivotY(float pPivot) {
		pointerPivotY = pPivot;
		updateContent();
	}

	public String getPointerStyle() {
		return pointerStyle;
	}

	public void setPointerStyle(String pStyle) {
		pointerStyle = pStyle;
		updateContent();
	}

	public int getPointerThickness() {
		return pointerThickness;
	}

	/**
	 * Stored only. updateContent scales it by fCnfScalingFactor, e.g. 4 × 1.5 = 6.0.
	 */
	public void setPointerThickness(int pointerThickness) {
			this.pointerThickness = pointerThickness;
	}

	public float getPointerVerticalLength() {
		return pointerVerticalLength;
	}

	public void setPointerVerticalLength(float pPivot) {
		pointerVerticalLength = pPivot;
		updateContent();
	}

	public boolean getReverse() {
		return reverse;
	}

	public void setReverse(boolean reverse) {
		this.reverse = reverse;
		updateContent();
	}

	public double getValueAsDouble() {
		// A null value reads as 0.
		return value == null ? 0d : value.doubleValue();
	}

	/**
	 * A non-null foreground color overrides the pointer paint, and null restores pointerColor. The
	 * background color is not used here.
	 */
	public void applyAnnotations(Integer pForegroundColor, Integer pBackgroundColor) {
		if (pForegroundColor != null) {
			fGaugeCanvas.pointerPaint.setColor(pForegroundColor);
		} else {
			fGaugeCanvas.pointerPaint.setColor(pointerColor);
		}
	}

	/**
	 * Resizing ends in updateContent, so the new factor reaches the label and the pointer
	 * thickness at once.
	 */
	public void applyCnfScaling(double pFactor) {
		fCnfScalingFactor = pFactor;
		setUseFormsSizing(true);
		applyGaugeCanvasSizing();
	}

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public void setValue(Object pValue) {
		// Non-Number values are ignored and the display stays unchanged. Any Number is stored as a
		// double.
		if (pValue instanceof Number) {
			this.value = ((Number)pValue).doubleValue();
			updateContent();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Posting fSetup only when the bounds changed defers the refresh until after this layout
		// pass.
		if (changed ) {
			post(fSetup);
		}
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	protected void updateContent() {
		super.updateContent();

		getValueLabel().setText(buildLabelValue(getValueAsDouble(), minValue, maxValue));
		positionLabel(0, fCnfScalingFactor);

		// Are we ready to receive data from the control?
		if (fGaugeCanvas != null) {

			// Onto the gauge canvas
			fGaugeCanvas.animate = getAnimate();
			fGaugeCanvas.minDegrees = getMinDegrees();
			fGaugeCanvas.maxDegrees = getMaxDegrees();
			fGaugeCanvas.pointerHorizontalLength = getPointerHorizontalLength();
			fGaugeCanvas.pointerVerticalLength = getPointerVerticalLength();
			fGaugeCanvas.pointerPivotX = getPointerPivotX();
			fGaugeCanvas.pointerPivotY = getPointerPivotY();
			fGaugeCanvas.pointerStyle = getPointerStyle();
			fGaugeCanvas.pointerThickness = (float) (getPointerThickness() * fCnfScalingFactor);
			fGaugeCanvas.reverse = getReverse();
			// The raw value is mapped onto the min/max range before the canvas receives it.
			fGaugeCanvas.value = valueAsPercent(getValueAsDouble(), minValue, maxValue);
			fGaugeCanvas.invalidate();

			// Load the gauge image into the image view when its URL has changed
			boolean wBogusState = (getFieldController() == null) || (fGaugeImageURL == null) || fGaugeImageURL.equals("null");
			if (!wBogusState) {
				// A reload happens only when the URL changes. That stops the updateContent call
				// from applyGaugeCanvasSizing from starting another load.
				if (!fLastLoadedURL.equals(fGaugeImageURL)) {
					// The view size is the target size for the load. While it is zero, nothing
					// loads, and a later layout change retries through fSetup.
					if ((getWidth() > 0) && (getHeight() > 0)) {
						Runnable wR = new Runnable() {
							@Override
							public void run() {
								// The URL is recorded before the load starts, so later
								// updateContent calls see it as already loaded.
								fLastLoadedURL = (fGaugeImageURL == null) ?  "" : fGaugeImageURL;
								Point wSize = new Point(getWidth(), getHeight());
								ImageLoadListener wL = new ImageLoadListener(fImageView, wSize);
								BinaryRef wBR = new BinaryRef(fGaugeImageURL);
								getFieldController().getImageLoader().loadImage(wBR, null, wL, wSize);
							}
						};
						// Posted to the view's message queue, so the load starts after the current
						// pass.
						post(wR);
					}
				}
			}
		}
	}

	private void applyGaugeCanvasSizing() {
		int wMyWidth = getWidthHack();
		int wMyHeight = getHeightHack();
		Point wNewSize;
		// Stretch mode uses the whole view. Other modes scale the bitmap's native size to fit
		// inside it.
		if (isStretchMode()) {
			wNewSize = new Point(wMyWidth, wMyHeight);
		} else {
			wNewSize = BitmapUtil.scaleToFit(fBitmapNativeWidth, fBitmapNativeHeight, wMyWidth, wMyHeight, true);
		}
		// The margins center the box. For example, a 200x200 box in a 300x200 view gets leftMargin
		// 50 and topMargin 0.
		fGaugeCanvas.getLayoutParams().width = wNewSize.x;
		fGaugeCanvas.getLayoutParams().height = wNewSize.y;
		((RelativeLayout.LayoutParams)fGaugeCanvas.getLayoutParams()).leftMargin = (wMyWidth - wNewSize.x) / 2;
		((RelativeLayout.LayoutParams)fGaugeCanvas.getLayoutParams()).topMargin = (wMyHeight - wNewSize.y) / 2;
		// The image view gets the same box as the canvas, so the pointer pivot fractions line up
		// with the image.
		fImageView.getLayoutParams().width = wNewSize.x;
		fImageView.getLayoutParams().height = wNewSize.y;
		((RelativeLayout.LayoutParams)fImageView.getLayoutParams()).leftMargin = (wMyWidth - wNewSize.x) / 2;
		((RelativeLayout.LayoutParams)fImageView.getLayoutParams()).topMargin = (wMyHeight - wNewSize.y) / 2;
		// The URL is unchanged at this point, so this refresh redraws without reloading.
		updateContent();
	}

	private boolean isStretchMode() {
		// Case-sensitive exact match. Null means not stretch.
		return (fGaugeImageMode != null) && (fGaugeImageMode.equals(GAUGE_MODE_STRETCH));
	}

	private Runnable fSetup;
}
