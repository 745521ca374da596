/*
 * Shows a window sized to a height-to-width ratio taken from the intent extras and hosts a
 * freehand drawing view inside it. The ratio is also handed to the SignatureWatcher singleton.
 * Touching the view enables Save, and Redo clears the path and disables Save again. On Save the
 * drawn path is rendered into a bitmap that is scaled to fit the SIGNATURE_MAX_SIZE extra, then
 * stored on SignatureWatcher. Save and Cancel both finish with result code -1, so a caller can
 * only tell them apart by the "status" extra, which is "done" or "cancel"; Cancel also stores a
 * null signature.
 */
package com.eldato.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.v2.activity.CaptureSignatureActivityV2;
import com.eldato.cnf.SignatureWatcher;

public class CaptureSignatureActivity extends Activity {
    private MenuItem cCancelMenuItem;
    private Dialog mDialog;
    private MenuItem cRedoMenuItem;
    private MenuItem cSaveMenuItem;
    private SignatureView mSignature;

    public static final String SIGNATURE_BACK_COLOR = "SIGNATURE_BACK_COLOR";
    public static final String SIGNATURE_LINE_COLOR = "SIGNATURE_LINE_COLOR";
    public static final String SIGNATURE_MAX_SIZE = "SIGNATURE_MAX_SIZE";
    public static final String SIGNATURE_SIZE_RATIO = "SIGNATURE_SIZE_RATIO";

    public CaptureSignatureActivity() {
    }

    /**
     * Returns the V2 activity class rather than this one, so any intent built from it launches the
     * V2 screen.
     */
    public static Class<?> intentClass() {
        return CaptureSignatureActivityV2.class;
    }

    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        requestWindowFeature(8);
        getWindow().setFlags(2, 2);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 1.0F;
        params.dimAmount = 0.75F;
        getWindow().setAttributes(params);
        Display wD = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        // The intent must carry extras, and getExtras() is dereferenced directly. If the ratio
        // extra is missing, getFloat yields 0.0. The ratio is used as height divided by width.
        float wSigRatio = getIntent().getExtras().getFloat("SIGNATURE_SIZE_RATIO");
        SignatureWatcher.getInstance().setRatio(wSigRatio);

        // 60dp is held back for the action bar, and the remaining height is what the signature
        // area may use.
        int wActionBarHeight = DisplayUtil.dpToPixels(60);
        int wDspHeight = wD.getHeight() - wActionBarHeight;
        int wDspWidth = wD.getWidth();
        // The window tries full width first. For example, on a 1080x1920 display with a 180px bar
        // and ratio 0.5, 540+180=720 fits, so the layout is 1080x720. With ratio 2.0,
        // 2160+180=2340 does not fit, so the width becomes 1740/2.0=870 and the layout is
        // 870x1920.
        int wNewHeight = (int) ((float) wDspWidth * wSigRatio) + wActionBarHeight;
        if (wNewHeight <= wD.getHeight()) {
            getWindow()
                    .setLayout(wDspWidth, wNewHeight);
        } else {
            int wNewWidth = (int) ((float) wDspHeight / wSigRatio);
            getWindow().setLayout(wNewWidth, wD.getHeight());
        }
        buildPrompt();
    }

    public boolean onCreateOptionsMenu(Menu pMenu) {
        // Save starts disabled. onTouchEvent enables it, and Redo disables it again.
        cSaveMenuItem = pMenu.add("Save");
        cSaveMenuItem.setShowAsAction(2);
        cSaveMenuItem.setEnabled(false);
        cRedoMenuItem = pMenu.add("Redo");
        cRedoMenuItem.setShowAsAction(2);
        cCancelMenuItem = pMenu.add("Cancel");
        cCancelMenuItem.setShowAsAction(2);
        return true;
    }

    public boolean onMenuItemSelected(int pFeatureId, MenuItem pMenuItem) {
        boolean wHandled = false;
        Bitmap wBitmap;
        if (pMenuItem == cSaveMenuItem) {
            wHandled = true;
            Log.v("log_tag", "Panel Saved");
            // toBitmap uses the view's current width and height, so it relies on the view having
            // been laid out.
            wBitmap = mSignature.toBitmap();
            SignatureWatcher.getInstance().setSignature(wBitmap);
            Bundle b = new Bundle();
            b.putString("status", "done");
            Intent intent = new Intent();
            intent.putExtras(b);
            // Cancel below uses the same result code, so callers must read the "status" extra to
            // learn the outcome.
            setResult(-1, intent);
            finish();
        } else if (pMenuItem == cRedoMenuItem) {
            wHandled = true;
            Log.v("log_tag", "Panel Cleared");
            mSignature.clear();
            cSaveMenuItem.setEnabled(false);
        } else if (pMenuItem == cCancelMenuItem) {
            wHandled = true;
            SignatureWatcher.getInstance().setSignature(null);
            Log.v("log_tag", "Panel Canceled");
            Bundle b = new Bundle();
            b.putString("status", "cancel");
            Intent intent = new Intent();
            intent.putExtras(b);
            setResult(-1, intent);
            finish();
        }
        return wHandled;
    }

    private void buildPrompt() {
        RelativeLayout wRL = new RelativeLayout(this);
        RelativeLayout.LayoutParams wLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        wLP.addRule(14, -1);
        float wSizeRatio = getIntent().getExtras().getFloat("SIGNATURE_SIZE_RATIO");
        // getInt without a default yields 0 when the extra is absent, and the boxed value is never
        // null.
        Integer wLineColor = getIntent().getExtras().getInt("SIGNATURE_LINE_COLOR");
        // -99 marks a missing extra and turns it into white. A caller that passes -99 as a real
        // color also gets white.
        Integer wBackColor = getIntent().getExtras().getInt("SIGNATURE_BACK_COLOR", -99);
        if (wBackColor == -99) {
            wBackColor = Color.WHITE;
        }
        // The view keeps the ratio so it can size itself in onMeasure.
        mSignature = new SignatureView(this, wSizeRatio, wLineColor, wBackColor);
        wRL.addView(mSignature, wLP);
        setContentView(wRL);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Accumulates every stroke into a single Path. Only the area touched by each event is
     * repainted, and the same path is re-rendered off-screen for export.
     */
    public class SignatureView extends View {
        /**
         * This is true between ACTION_DOWN and the first ACTION_MOVE, which lets ACTION_UP
         * recognise a tap with no movement.
         */
        private boolean mDownOnly;
        private float mLastTouchX;
        private float mLastTouchY;
        private final float STROKE_WIDTH = DisplayUtil.dpToPixels(4);
        /**
         * Half the stroke width pads each invalidation rectangle so that the outer edges of a
         * thick line are repainted too.
         */
        private final float HALF_STROKE_WIDTH = STROKE_WIDTH / 2.0f;
        private Paint mPaint = new Paint();
        private Path mPath = new Path();
        /**
         * Holds the bounds of the last touch point plus every point that the current event adds.
         */
        private final RectF mDirtyRect = new RectF();
        private float mSizeRatio;
        private Integer mBackColor;

        public SignatureView(Context pContext, float pSizeRatio,
                             Integer pLineColor, Integer pBackColor) {
            super(pContext);
            this.mSizeRatio = pSizeRatio;
            this.mPaint.setAntiAlias(true);
            if (null != pLineColor) {
                this.mPaint.setColor(pLineColor);
            } else {
                this.mPaint.setColor(-16777216);
            }
            this.mPaint.setStyle(Paint.Style.STROKE);
            this.mPaint.setStrokeJoin(Paint.Join.ROUND);
            this.mPaint.setStrokeWidth(STROKE_WIDTH);
            mBackColor = pBackColor;
            setBackgroundColor(this.mBackColor);
        }

        /**
         * The path is drawn at view size and then scaled down to the best fit within
         * SIGNATURE_MAX_SIZE. When shrinking, the stroke is thickened by 1/ratio first so that
         * lines keep their on-screen width. For example, with an 8px stroke, a 1000x500 view and a
         * best fit of 400x200, the ratio is 0.4, so the path is drawn at 20px and ends up about
         * 8px after scaling.
         */
        public Bitmap toBitmap() {
            Bitmap wAnswer;
            Point wMaxSize = (Point) getIntent().getExtras().get(SIGNATURE_MAX_SIZE);
            Point wNewSize = BitmapUtil.calculateScaledImageBestFit(
                    mSignature.getWidth(),
                    mSignature.getHeight(), wMaxSize.x, wMaxSize.y);
            float wWRatio = (float) wNewSize.x / (float) mSignature.getWidth();
            float wHRatio = (float) wNewSize.y / (float) mSignature.getHeight();
            float wFinalRatio = Math.min(wWRatio, wHRatio);
            if (wFinalRatio < 1.0f) {
                float wNewStrokeWidth = (1.0f / wFinalRatio) * STROKE_WIDTH;
                mPaint.setStrokeWidth(wNewStrokeWidth);
            } else {
                mPaint.setStrokeWidth(STROKE_WIDTH);
            }
            wAnswer = Bitmap.createBitmap(mSignature.getWidth(),
                    mSignature.getHeight(), Bitmap.Config.RGB_565);
            Canvas wCanvas = new Canvas(wAnswer);
            wCanvas.drawColor(mBackColor);
            wCanvas.drawPath(mPath, mPaint);
            wAnswer = Bitmap.createScaledBitmap(wAnswer, wNewSize.x, wNewSize.y, true);
            // Restores the on-screen stroke width, because the thickened width must not leak into
            // later onDraw calls.
            mPaint.setStrokeWidth(STROKE_WIDTH);
            return wAnswer;
        }

        public void clear() {
            this.mPath.reset();
            invalidate();
        }

        /**
         * The background comes from setBackgroundColor in the constructor, so only the path is
         * drawn here.
         */
        protected void onDraw(Canvas pCanvas) {
            pCanvas.drawPath(this.mPath, this.mPaint);
        }

        /**
         * Ignores the measure specs and uses the parent's current size. It fits a 100000 by
         * 100000*ratio shape into that area, so the view takes the largest size that keeps the
         * ratio.
         */
        protected void onMeasure(int pWidthMeasureSpec, int pHeightMeasureSpec) {
            RelativeLayout wRL = (RelativeLayout) getParent();
            int wAvailableWidth = wRL.getWidth();
            int wAvailableHeight = wRL.getHeight();
            Point wMD = BitmapUtil.calculateScaledImageBestFit(100000,
                    (int) (100000.0f * this.mSizeRatio), wAvailableWidth, wAvailableHeight, true);
            setMeasuredDimension(wMD.x, wMD.y);
        }

        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouchEvent(MotionEvent pEvent) {
            float wEventX = pEvent.getX();
            float wEventY = pEvent.getY();
            // Any touch action enables Save, including ones that fall through to the default
            // branch.
            cSaveMenuItem.setEnabled(true);
            switch (pEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.mPath.moveTo(wEventX, wEventY);
                    this.mLastTouchX = wEventX;
                    this.mLastTouchY = wEventY;
                    this.mDownOnly = true;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    this.mDownOnly = false;
                    recordMove(pEvent);
                    break;
                case MotionEvent.ACTION_UP:
                    if (this.mDownOnly) {
                        // a tap without movement draws a short dot-like stroke
                        resetDirtyRect(wEventX, wEventY);
                        // The dirty area spans from the tap point to a point one stroke width
                        // below it, which covers the short segment added next.
                        expandDirtyRect(wEventX, STROKE_WIDTH + wEventY);
                        this.mPath.lineTo(wEventX, STROKE_WIDTH + wEventY);
                        break;
                    } else {
                        recordMove(pEvent);
                        this.mDownOnly = false;
                        break;
                    }
                default:
                    return false;
            }
            // Repaints only the padded dirty area rather than the whole view. Actions not handled
            // above returned earlier and skip this.
            invalidate((int) (this.mDirtyRect.left - HALF_STROKE_WIDTH),
                    (int) (this.mDirtyRect.top - HALF_STROKE_WIDTH),
                    (int) (this.mDirtyRect.right + HALF_STROKE_WIDTH),
                    (int) (this.mDirtyRect.bottom + HALF_STROKE_WIDTH));
            // The next event's dirty rectangle is started from this point by resetDirtyRect.
            this.mLastTouchX = wEventX;
            this.mLastTouchY = wEventY;
            return true;
        }

        /**
         * The else-if is enough because resetDirtyRect always runs first and leaves left<=right
         * and top<=bottom.
         */
        private void expandDirtyRect(float pHistoricalX, float pHistoricalY) {
            if (pHistoricalX < this.mDirtyRect.left) {
                this.mDirtyRect.left = pHistoricalX;
            } else if (pHistoricalX > this.mDirtyRect.right) {
                this.mDirtyRect.right = pHistoricalX;
            }
            if (pHistoricalY < this.mDirtyRect.top) {
                this.mDirtyRect.top = pHistoricalY;
            } else if (pHistoricalY > this.mDirtyRect.bottom) {
                this.mDirtyRect.bottom = pHistoricalY;
            }
        }

        /**
         * MOVE events batch the intermediate samples in their history. Each sample is added as a
         * line segment before the current point, which keeps fast strokes smooth, and each one
         * widens the dirty rectangle.
         */
        private void recordMove(MotionEvent pEvent) {
            float eventX = pEvent.getX();
            float eventY = pEvent.getY();
            resetDirtyRect(eventX, eventY);
            int historySize = pEvent.getHistorySize();
            for (int i = 0; i < historySize; i++) {
                float historicalX = pEvent.getHistoricalX(i);
                float historicalY = pEvent.getHistoricalY(i);
                expandDirtyRect(historicalX, historicalY);
                this.mPath.lineTo(historicalX, historicalY);
            }
            this.mPath.lineTo(eventX, eventY);
        }

        /**
         * Seeds the rectangle with the segment from the last recorded touch to the current point.
         */
        private void resetDirtyRect(float pEventX, float pEventY) {
            this.mDirtyRect.left = Math.min(this.mLastTouchX, pEventX);
            this.mDirtyRect.right = Math.max(this.mLastTouchX, pEventX);
            this.mDirtyRect.top = Math.min(this.mLastTouchY, pEventY);
            this.mDirtyRect.bottom = Math.max(this.mLastTouchY, pEventY);
        }
    }
}
