/*
 * Lets the user draw freehand lines and place text boxes over an image, pan and pinch-zoom it,
 * undo and redo edits, and save the result through the static fImageChooser. DownloadImageTask
 * loads the bitmap from the chooser's path, fits it to the wrapper view and builds the
 * MatrixHelper that maps image to screen. Touches go through onTouchEvent into CvGestureDetector,
 * which calls back the scroll, fling, tap and pinch handlers below; the active mode comes from the
 * line-mode toggle and from whether a text is being dragged. Each edit is an ImageEdit object kept
 * in EditStack, and resetImage redraws the shown bitmap by copying fOriginalBitmap and replaying
 * the stack onto fCanvas. fImageChooser must be set before launch, because both the download and
 * the save read it.
 */
package com.eldato.android.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CvGestureDetector;
import com.eldato.android.CvGestureListener;
import com.eldato.android.field.controller.ImageChooser;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.DisplayUtil;
import com.eldato.android.v2.activity.ImageAnnotaterActivityV2;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.selnero.java.client.controller.model.EditorModelController;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own gesture listener: onCreate builds fGestureDetector with this activity as
 * callback target, so the onDown/onScroll/onFling/pinch methods here are driven by the events that
 * onTouchEvent forwards.
 */
public class ImageAnnotaterActivity extends Activity implements CvGestureListener, GestureDetector.OnDoubleTapListener {

    public static final int DEFAULT_TEXT_SIZE = 20;
    public static final int DEFAULT_TEXT_COLOR = Color.BLACK;
    public static final int DEFAULT_TEXT_BACKGROUND_COLOR = Color.WHITE;
    public static final int DEFAULT_LINE_COLOR = Color.RED;
    /**
     * A pixel width, converted from 6 dp when the class is initialised.
     */
    public static final int DEFAULT_LINE_THICKNESS = DisplayUtil.dpToPixels(6);

    /**
     * A fling counts on an axis only if the finger moved more than this many pixels on that axis
     * and its velocity there exceeds FLING_THRESHOLD_VELOCITY, in the units the detector reports.
     */
    private static final int FLING_MIN_DISTANCE = 50;
    private static final int FLING_THRESHOLD_VELOCITY = 400;

    /**
     * Shared attribute state: loaded from preferences in onCreate, overwritten at once by the
     * prompt spinners, and read when a new line or text is created. Being static lets the static
     * ThicknessView read lineColor, and the values stay in place across instances.
     */
    private static int lineColor = 0;
    private static int lineThickness = 0;
    /**
     * Alpha out of 255 for text backgrounds, about 49% opaque; applied as Paint alpha when drawing
     * and as 125/255f view alpha in the text preview.
     */
    private static int textBackgroundAlpha = 125;
    private static int textBackgroundColor = 0;
    private static int textColor = 0;
    private static int textSize = 0;

    private final static int ORANGE = 0xFFFF8000;
    private final static int PINK = 0xFFFF00FF;
    private final static int PURPLE = 0xFF800080;

    /**
     * Palette for all colour spinners, with TRANSPARENT kept last because ForegroundColorAdapter
     * cuts the final entry, so only background spinners offer it. Preselection uses indexOf, which
     * gives -1 for a saved colour not in this list.
     */
    private final List<Integer> COLORS = Arrays.asList(
                                                Color.RED, ORANGE, Color.YELLOW,
                                                Color.GREEN, Color.CYAN, Color.BLUE, PURPLE,
                                                PINK, Color.BLACK, Color.GRAY, Color.WHITE, Color.TRANSPARENT
    );
    /**
     * Text sizes in dp; ImageEditText converts them with dpToPixels only when setting its paint.
     */
    private final List<Integer> TEXT_SIZES = Arrays.asList(TEXT_SIZE_SMALL, TEXT_SIZE_MEDIUM, TEXT_SIZE_LARGE);
    /**
     * Filled in onCreate with pixel widths for 1, 3, 6, 9, 12 and 24 dp; the stored lineThickness
     * is a pixel value and is matched against these entries with indexOf.
     */
    private List<Integer> LINE_THICKNESSES = null;

    /**
     * Drives fling animation: it repeats without end and each frame polls fScroller, so its own
     * 0..1 value is never used; it is cancelled once the scroller finishes.
     */
    private ValueAnimator fScrollAnimator;
    private CvGestureDetector fGestureDetector;
    private Scroller fScroller;

    /**
     * Size of the image view wrapper, the largest area the image view may take; re-read after each
     * layout pass the global layout listener sees.
     */
    private int fOriginalViewHeight;
    private int fOriginalViewWidth;
    /**
     * Time of the last pinch end; scroll panning and flings are ignored for 200 ms after it so the
     * lifting fingers do not jerk the image.
     */
    private long fPinchEndTime;
    /**
     * Unedited bitmap after the download was shrunk to fit the wrapper; every redraw starts from a
     * fresh copy of it.
     */
    private Bitmap fOriginalBitmap;
    private MatrixHelper fMatrixHelper;
    private PanHelper fPanHelper = new PanHelper();
    private ViewTreeObserver.OnGlobalLayoutListener fGlobalLayoutListener;
    private EditStack fEditStack = new EditStack();
    /**
     * Canvas over the latest mutable copy made by newBitmapFrom, so strokes drawn live here appear
     * on the shown bitmap until the next resetImage replaces it.
     */
    private Canvas fCanvas;
    public static ImageChooser fImageChooser;
    /**
     * Last touch position used for pan deltas and as the anchor for new text; -1 means no touch
     * has been seen yet.
     */
    private float fLastTouchX = -1;
    private float fLastTouchY = -1;
    private final static int TEXT_SIZE_LARGE = 30;

    private final static int TEXT_SIZE_MEDIUM = 20;
    private final static int TEXT_SIZE_SMALL = 10;
    /**
     * Line stroke being built during a scroll; it is pushed to the stack and cleared on ACTION_UP.
     */
    private ImageEditLine fImageEditPath;
    /**
     * Text currently being dragged; a non-null value is what puts the activity in drag mode.
     */
    private ImageEditText fTextDrag;
    /**
     * Offset of the grab point from the dragged text's top-left corner in image coordinates, so
     * the text keeps its position relative to the finger instead of jumping to it.
     */
    private Point fDragOffset = new Point();


    /**
     * Gives callers the V2 activity class to launch rather than this one.
     */
    public static Class<?> intentClass() {
        return ImageAnnotaterActivityV2.class;
    }

    /**
     * Starts with a 0x0 MatrixHelper at scale 1 as a placeholder until onPostExecute builds the
     * real one from the loaded bitmap.
     */
    public ImageAnnotaterActivity() {
        fMatrixHelper = new MatrixHelper(0, 0, 1);
        fScrollAnimator = ValueAnimator.ofFloat(0, 1);
        fScrollAnimator.setRepeatCount(ValueAnimator.INFINITE);
    }

    /**
     * Re-registers the one-shot layout listener so that after a rotation the wrapper size is
     * measured again and the image view resized to it.
     */
    @Override
    public void onConfigurationChanged(Configuration pConfiguration) {

        super.onConfigurationChanged(pConfiguration);
        getLayoutView().getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_annotater);
        getImageView().setAdjustViewBounds(true);
        getImageView().setScaleType(ImageView.ScaleType.MATRIX);
        // The argument is ignored; the task reads its path from fImageChooser. onPostExecute runs
        // later on the UI thread, after this method has returned.
        new DownloadImageTask().execute("");

        // Loads the attribute statics that new lines and texts are built from.
        EldatoPreferences wCP = EldatoPreferences.getInstance(this);
        lineColor = wCP.getImageAnnotateLineColor();
        lineThickness = wCP.getImageAnnotateLineThickness();
        textBackgroundColor = wCP.getImageAnnotateTextBackgroundColor();
        textColor = wCP.getImageAnnotateTextForegroundColor();
        textSize = wCP.getImageAnnotateTextSize();

        getClearButton().setOnClickListener(newOnClearListener());
        getUndoButton().setOnClickListener(newOnUndoListener());
        getRedoButton().setOnClickListener(newOnRedoListener());

        getTextButton().setOnClickListener(newOnTextListener());
        getLineButton().setOnClickListener(newOnLineListener());

        getSaveButton().setOnClickListener(newOnSaveListener());

        // Built here rather than in the field initialiser; entries are pixel values for comparison
        // with the stored lineThickness.
        LINE_THICKNESSES = Arrays.asList(
                DisplayUtil.dpToPixels(1),
                DisplayUtil.dpToPixels(3),
                DisplayUtil.dpToPixels(6),
                DisplayUtil.dpToPixels(9),
                DisplayUtil.dpToPixels(12),
                DisplayUtil.dpToPixels(24)
        );
        fGestureDetector = new CvGestureDetector(this, this, CvGestureDetector.StepMode.fine);
        fScroller = new Scroller(this);

        fScrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Each frame moves the scroller forward and applies its position as absolute image
                // offsets through PanHelper.fling, which also pushes the new matrix to the view.
                if (!fScroller.isFinished()) {
                    fScroller.computeScrollOffset();
                    log("onCreate", "Fling: " + fScroller.getCurrX() + "  " + fScroller.getCurrY());
                    fPanHelper.fling(fScroller.getCurrX(), fScroller.getCurrY());
                } else {
                    fScrollAnimator.cancel();
                }
            }
        });
        // Runs after layout so the wrapper has real dimensions, resizes the image view to match
        // and reapplies the matrix, then removes itself so it fires once per registration.
        fGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                RelativeLayout wIV = getImageViewWrapper();

                fOriginalViewHeight = wIV.getHeight();
                fOriginalViewWidth = wIV.getWidth();
                adjustImageViewSize();
                getImageView().setImageMatrix(fMatrixHelper.newMatrix());
                getLayoutView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        };
        getLayoutView().getViewTreeObserver().addOnGlobalLayoutListener(fGlobalLayoutListener);
    }

    /**
     * Double tap on visible text opens the text prompt on a clone, so accepting it adds a new
     * version that hides the old one and undo can bring the old one back. Anywhere else it toggles
     * between pan and line mode.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {

        Point wPoint = new Point();
        updateScreenPointToImagePoint(wPoint, getImageView(), e.getX(), e.getY(), fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);

        //Determine if we are double tapping on some text.  If so open edit prompt to allow changes
        ImageEditText wIET = fEditStack.forLocation(wPoint);
        if (wIET != null) {
            openTextPrompt(wIET.cloneForAdd());
        } else {
            //Not on text.  Flip line mode state
            getLineModeButton().setChecked(!getLineModeButton().isChecked());
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        return false;
    }

    /**
     * ACTION_UP ends a drag or a stroke; any other action in drag mode moves the dragged text. The
     * event then goes to the gesture detector in every case, which produces the scroll, tap and
     * pinch callbacks.
     */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        if (pEvent.getAction() == MotionEvent.ACTION_UP) {
            if (fTextDrag != null) {
                // Pushes a clone at the dropped position; cloneForAdd also puts the dragged object
                // back at its original location, and add hides it. Undo therefore shows the text
                // where it was before the drag.
                fEditStack.add(fTextDrag.cloneForAdd());
                fTextDrag = null;
                resetImage();
            } else if (isLineMode() && (fImageEditPath != null)) {
                // Records the final position so the stroke reaches the lift point before it is
                // stored and the image redrawn.
                fImageEditPath.recordMove(getImageView(), pEvent, fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
                fEditStack.add(fImageEditPath);
                fImageEditPath = null;
                resetImage();
            }
        } else {
            if (isDragMode()) {
                Point wPoint = new Point();
                // Uses the raw screen coordinates of the event through the MotionEvent overload,
                // then offsets by the grab point.
                updateScreenPointToImagePoint(wPoint, getImageView(), pEvent, fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
                fTextDrag.location.x = wPoint.x - fDragOffset.x;
                fTextDrag.location.y = wPoint.y - fDragOffset.y;
                resetImage();
            }
        }
        return fGestureDetector.onTouchEvent(this, pEvent);
    }

    //GESTURE DETECTOR FOR PAN
    @Override
    public boolean onDown(MotionEvent e) {

        // Stops any running fling so a new touch takes over at once, and records the start point
        // for pan deltas.
        if (!fScroller.isFinished()) {
            fScroller.forceFinished(true);
        }
        fLastTouchX = e.getX();
        fLastTouchY = e.getY();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
        //NA
    }

    //GESTURE DETECTOR FOR LINE PAINTING
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        // In line mode a single tap leaves a dot: the path starts at the tap and gets a short
        // diagonal segment from recordDot. It is drawn straight onto fCanvas and pushed to the
        // stack, since no ACTION_UP stroke handling is left to store it.
        if (isLineMode()) {
            fImageEditPath = new ImageEditLine(getImageView(), e, fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
            fImageEditPath.recordDot(getImageView(), fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
            fImageEditPath.draw(fCanvas);
            getImageView().invalidate();
            fEditStack.add(fImageEditPath);
            fImageEditPath = null;
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    /**
     * Pan mode moves the image by the finger's delta unless a pinch ended within 200 ms. Line mode
     * starts the stroke at the down event e1 on its first scroll, appends e2's samples and redraws
     * the growing path onto fCanvas. Drag mode does nothing here; onTouchEvent moves the text.
     * Returns true only when a pan was applied.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        log("onScroll","");
        boolean wConsumed = false;
        long wSincePinch = System.currentTimeMillis() - fPinchEndTime;

        if (isPanMode()) {
            if (wSincePinch > 200) {
                fPanHelper.pan(e2.getX(), e2.getY(), true);
                wConsumed = true;
            }
        } else if (isLineMode()) {
            if (fImageEditPath == null) {
                fImageEditPath = new ImageEditLine(getImageView(), e1, fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
            }
            fImageEditPath.recordMove(getImageView(), e2, fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
            fImageEditPath.draw(fCanvas);
            getImageView().invalidate();
        } else if (isDragMode()) {
            //Drag is handled by touch handler
        }
        // Kept current in every mode so a later pan or text prompt uses the latest finger
        // position.
        fLastTouchX = e2.getX();
        fLastTouchY = e2.getY();
        return wConsumed;
    }

    /**
     * A long press on visible text vibrates for 250 ms and starts a drag. For example, pressing at
     * image point (120,80) on text whose bounds start at (100,70) stores offset (20,10); moving to
     * (200,150) later places the text at (180,140).
     */
    @Override
    public void onLongPress(MotionEvent e) {

        Point wPoint = new Point();
        updateScreenPointToImagePoint(wPoint, getImageView(), e.getX(), e.getY(), fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
        //Determine if we are long pressing on some text.  If so start dragging it
        ImageEditText wIET = fEditStack.forLocation(wPoint);
        if (wIET != null) {
            Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(250);
            fTextDrag = wIET;
            fDragOffset.x = wPoint.x - wIET.boundsRect.left;
            fDragOffset.y = wPoint.y - wIET.boundsRect.top;
        }
    }

    /**
     * A fling needs the distance and speed thresholds on at least one axis, pan mode, and 200 ms
     * since the last pinch. The scroller starts from the current offsets with bounds -overage..0
     * on each axis, the same range validateMatrixPosition enforces, and fScrollAnimator then feeds
     * its positions to PanHelper.fling.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        boolean wConsumed = false;

        boolean wIsXFling = Math.abs(e1.getX() - e2.getX()) > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_THRESHOLD_VELOCITY;
        boolean wIsYFling = Math.abs(e1.getY() - e2.getY()) > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_THRESHOLD_VELOCITY;

        if (wIsXFling || wIsYFling) {
            long wSincePinch = System.currentTimeMillis() - fPinchEndTime;
            if (isPanMode() && wSincePinch > 200) {
                log("onFling", "");
                fScrollAnimator.cancel();
                final int SCALE = 1;
                fScroller.fling((int) fMatrixHelper.fX, (int) fMatrixHelper.fY, (int) (velocityX / SCALE), (int) (velocityY / SCALE), (int) -fMatrixHelper.fOverageX, 0, (int) -fMatrixHelper.fOverageY, 0);
                fScrollAnimator.start();
                wConsumed = true;
            }
        }
        return wConsumed;
    }


    @Override
    public void pinchEnd(Object pContext) {
        log("pinchEnd","");
        fPinchEndTime = System.currentTimeMillis();
    }

    /**
     * Sets the last touch to the midpoint of the two fingers, so the pans done during the pinch
     * measure how the midpoint moves.
     */
    @Override
    public void pinchStart(Object pContext, Point pTouch1, Point pTouch2) {
        fLastTouchX = (pTouch1.x + pTouch2.x) / 2;
        fLastTouchY = (pTouch1.y + pTouch2.y) / 2;
        log("pinchStart", "");
    }

    /**
     * Zooms out only while scale is above 0.25 and switches the toggle on so the activity is in
     * pan mode. It scales around the pinch centre, resizes the view to the new scaled size,
     * follows the midpoint's movement without a matrix update, and then applies one matrix for
     * both changes.
     */
    @Override
    public void pinchIn(Object pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
        log("pinchIn", "");

        if (fMatrixHelper.scale > .25) {
            getLineModeButton().setChecked(true);
            fMatrixHelper.scaleMinus(pAcceleration, fGestureDetector.findCenterPoint(pTouch1, pTouch2));
            adjustImageViewSize();
            fPanHelper.pan((pTouch1.x + pTouch2.x) / 2, (pTouch1.y + pTouch2.y) / 2, false);
            getImageView().setImageMatrix(fMatrixHelper.newMatrix());
        }
    }

    /**
     * Same sequence as pinchIn but zooming in, with no upper limit on scale.
     */
    @Override
    public void pinchOut(Object pContext, Point pTouch1, Point pTouch2, double pAcceleration) {
        log("pinchOut", "");
        getLineModeButton().setChecked(true);
        fMatrixHelper.scalePlus(pAcceleration, fGestureDetector.findCenterPoint(pTouch1, pTouch2));
        adjustImageViewSize();
        fPanHelper.pan((pTouch1.x + pTouch2.x) / 2, (pTouch1.y + pTouch2.y) / 2, false);
        getImageView().setImageMatrix(fMatrixHelper.newMatrix());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static chooser that the caller set for this session.
        fImageChooser = null;
    }

    /**
     * Sizes the image view to the smaller of the wrapper and the scaled image on each axis,
     * centred with margins. For a 1080x1500 wrapper and an 800x600 image at scale 1.2 the view is
     * 960x720 with margins 60 and 390. The same size goes to MatrixHelper so panning limits are
     * measured against the visible area.
     */
    private void adjustImageViewSize() {

        ImageView wIV = getImageView();
        int wLeftMargin = 0, wTopMargin = 0;
        int wNewWidth = (int) Math.min(fOriginalViewWidth, fMatrixHelper.imageWidth * fMatrixHelper.scale);
        int wNewHeight = (int) Math.min(fOriginalViewHeight, fMatrixHelper.imageHeight * fMatrixHelper.scale);

        if (wNewWidth < fOriginalViewWidth) {
            wLeftMargin = (fOriginalViewWidth - wNewWidth) / 2;
        }
        if (wNewHeight < fOriginalViewHeight) {
            wTopMargin = (fOriginalViewHeight - wNewHeight) / 2;
        }
        log("adjustImageViewSize", "New size: " + wNewWidth + " " + wNewHeight);
        fMatrixHelper.setViewSize(wNewWidth, wNewHeight);
        RelativeLayout.LayoutParams wLP = new RelativeLayout.LayoutParams(wNewWidth, wNewHeight);
        wLP.leftMargin = wLeftMargin;
        wLP.topMargin = wTopMargin;
        wIV.setLayoutParams(wLP);
    }

    /**
     * Drag mode wins over the toggle: both isPanMode and isLineMode return false while a text is
     * being dragged, so the three modes never hold at once.
     */
    private boolean isDragMode() {

        return fTextDrag != null;
    }

    private boolean isLineMode() {

        return !isPanMode() && !isDragMode();
    }

    private boolean isPanMode() {

        return getLineModeButton().isChecked() && !isDragMode();
    }

///UTILITY METHODS

    private Object log(String pMethod, Object pMessage) {

        // Returns the message so a call can be used inline as a value.
        System.out.println(pMethod + "  " + pMessage);
        return pMessage;
    }

    /**
     * Besides returning a mutable copy, it points fCanvas at that copy, so all later live drawing
     * goes onto whatever bitmap this returned last.
     */
    private Bitmap newBitmapFrom(Bitmap pBitmap) {

        Bitmap wA = pBitmap.copy(pBitmap.getConfig(), true);
        fCanvas = new Canvas(wA);
        return wA;
    }

    private LinearLayout.LayoutParams newLayoutParamsWrap() {

        return new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    private View.OnClickListener newOnClearListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {

                // Removes every edit, redo history included, then redraws the plain image.
                fEditStack.clear();
                resetImage();
            }
        };
    }

    private View.OnClickListener newOnLineListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {

                openLinePrompt();
            }
        };
    }

    private View.OnClickListener newOnRedoListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {

                // redo and undo only move the stack head and toggle visibility; resetImage is
                // needed to make the change show, since earlier edits were painted onto the old
                // bitmap.
                fEditStack.redo();
                resetImage();
            }
        };
    }

    private View.OnClickListener newOnSaveListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {
                //Copy original binary ref to e.g. keep original path and set image to new one

                BinaryRef wNew = new BinaryRef(fImageChooser.binaryRef.getWSBinaryRef());
                // Takes the bitmap on display, which already holds all edits, at the fitted
                // resolution from onPostExecute rather than the downloaded one.
                Bitmap wBitmap = ((BitmapDrawable) getImageView().getDrawable()).getBitmap();
                // Appends the current time in milliseconds to the property name, so each save
                // writes a separate pending file.
                String wPath = EditorModelController.pathForPending(fImageChooser.dialogHandle, fImageChooser.objectId, fImageChooser.propertyName + (new Date().getTime()));
                BitmapUtil.saveBitmapToLocal(wBitmap, wPath);
                wNew.resolveWithPath(wPath);
                fImageChooser.setImage(wNew);
                finish();
            }
        };
    }

    private View.OnClickListener newOnTextListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {

                openTextPrompt(null);
            }
        };
    }

    private View.OnClickListener newOnUndoListener() {

        return new View.OnClickListener() {
            public void onClick(View v) {

                fEditStack.undo();
                resetImage();
            }
        };
    }

    /**
     * Builds a dialog with colour and thickness spinners. Picking a colour updates lineColor at
     * once and refreshes the thickness adapter so its previews repaint in that colour. Continue
     * only persists the two values to preferences; the statics are already changed on selection,
     * so new strokes use them even if the dialog is dismissed another way.
     */
    private void openLinePrompt() {
        final Spinner wLineThickness = new Spinner(this, Spinner.MODE_DROPDOWN);
        LinearLayout wPromptView = new LinearLayout(this);
        wPromptView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wOptionsBox = new LinearLayout(this);
        final int wRM = DisplayUtil.dpToPixels(10);
        wOptionsBox.setOrientation(LinearLayout.HORIZONTAL);
        wPromptView.addView(wOptionsBox);
        LinearLayout wLL = new LinearLayout(this);
        wLL.setOrientation(LinearLayout.VERTICAL);
        wOptionsBox.addView(wLL, newLayoutParamsWrap());
        ((LinearLayout.LayoutParams) wLL.getLayoutParams()).rightMargin = wRM;
        TextView wL = new TextView(this);
        wL.setText("Color");
        wLL.addView(wL, newLayoutParamsWrap());
        final Spinner wLineColor = new Spinner(this, Spinner.MODE_DROPDOWN);

        wLineColor.setAdapter(new ForegroundColorAdapter<Integer>(this, COLORS));
        wLineColor.setSelection(COLORS.indexOf(lineColor));
        wLineColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                lineColor = (Integer) wLineColor.getSelectedItem();
                wLineThickness.getSelectedItemPosition();
                ((ThicknessAdapter) wLineThickness.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //NA
            }
        });
        wLL.addView(wLineColor, newLayoutParamsWrap());

        LinearLayout wLL1 = new LinearLayout(this);
        wLL1.setOrientation(LinearLayout.VERTICAL);
        wOptionsBox.addView(wLL1);
        TextView wL1 = new TextView(this);
        wL1.setText("Line thickness");
        wLL1.addView(wL1, newLayoutParamsWrap());

        wLineThickness.setAdapter(new ThicknessAdapter<Integer>(this, LINE_THICKNESSES));
        // Passing false sets the initial selection without animation.
        wLineThickness.setSelection(LINE_THICKNESSES.indexOf(lineThickness), false);
        wLineThickness.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                lineThickness = (Integer) wLineThickness.getSelectedItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //NA
            }
        });
        wLL1.addView(wLineThickness, newLayoutParamsWrap());

        AlertDialog.Builder wB = new AlertDialog.Builder(this);
        wB.setTitle("Line Attributes");
        wB.setMessage("Choose line qualities.");
        LinearLayout wLL2 = new LinearLayout(this);
        wLL2.addView(wPromptView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) wPromptView.getLayoutParams()).leftMargin = DisplayUtil.dpToPixels(10);
        ((LinearLayout.LayoutParams) wPromptView.getLayoutParams()).rightMargin = DisplayUtil.dpToPixels(10);

        wB.setView(wLL2);
        wB.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                EldatoPreferences wCP = EldatoPreferences.getInstance(ImageAnnotaterActivity.this);
                wCP.setImageAnnotateLineColor(lineColor);
                wCP.setImageAnnotateLineThickness(lineThickness);
            }
        });
        AlertDialog wAlertDialog = wB.create();
        wAlertDialog.show();
    }

    /**
     * With null, builds a new text at the last touch point using the current defaults; otherwise
     * edits the given clone. The spinners change both the static defaults and the item's metrics
     * immediately, and mirror them on the preview EditText. Continue copies the entered text,
     * reapplies the paints, pushes the item, which hides its predecessor for a clone, redraws and
     * saves the defaults. Cancel adds nothing.
     */
    private void openTextPrompt(ImageEditText pToEdit) {

        ImageEditText wTemp = pToEdit;
        if (wTemp == null) {
            // With no touch seen yet, the image view's own screen position stands in, which places
            // the text at its top-left corner.
            if (fLastTouchX == -1) {
                int wWorkA[] = new int[2];
                getImageView().getLocationOnScreen(wWorkA);
                fLastTouchX = wWorkA[0];
                fLastTouchY = wWorkA[1];
            }
            Point wPoint = new Point();
            // Converts the screen point into image coordinates with the current zoom and pan, so
            // the text lands under where the finger was.
            updateScreenPointToImagePoint(wPoint, getImageView(), fLastTouchX, fLastTouchY, fMatrixHelper.scale, fMatrixHelper.fX, fMatrixHelper.fY);
            wTemp = new ImageEditText("", wPoint.x, wPoint.y, textColor, textSize, textBackgroundColor, textBackgroundAlpha);
        }
        final ImageEditText wIET = wTemp;

        final EditText wText = new EditText(this);
        wText.setBackgroundColor(Color.TRANSPARENT);
        //create a LinearLayout and add it to the layout. This can be styled by the user
        final ViewGroup wTextBackground = new LinearLayout(this);
        LinearLayout wPromptView = new LinearLayout(this);
        wPromptView.setOrientation(LinearLayout.VERTICAL);

        LinearLayout wColorOptionsBox = new LinearLayout(this);
        wColorOptionsBox.setOrientation(LinearLayout.HORIZONTAL);
        wPromptView.addView(wColorOptionsBox);

        LinearLayout wLL = new LinearLayout(this);
        wLL.setOrientation(LinearLayout.VERTICAL);
        wColorOptionsBox.addView(wLL, newLayoutParamsWrap());
        ((LinearLayout.LayoutParams) wLL.getLayoutParams()).rightMargin = DisplayUtil.dpToPixels(10);
        TextView wL = new TextView(this);
        wL.setText("Foreground");
        wLL.addView(wL, newLayoutParamsWrap());
        final Spinner wTextColor = new Spinner(this, Spinner.MODE_DROPDOWN);
        wTextColor.setAdapter(new ForegroundColorAdapter<Integer>(this, COLORS));
        // Preselects from the item's own metrics, so editing an existing text shows its current
        // attributes rather than the defaults.
        wTextColor.setSelection(COLORS.indexOf(wIET.fTextMetrics.textColor));
        wTextColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                textColor = (Integer) wTextColor.getSelectedItem();
                wIET.fTextMetrics.textColor = textColor;
                wText.setTextColor(textColor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //NA
            }
        });
        wLL.addView(wTextColor, newLayoutParamsWrap());

        LinearLayout wLL1 = new LinearLayout(this);
        wLL1.setOrientation(LinearLayout.VERTICAL);
        wColorOptionsBox.addView(wLL1, newLayoutParamsWrap());
        TextView wL1 = new TextView(this);
        wL1.setText("Background");
        wLL1.addView(wL1, newLayoutParamsWrap());

        final Spinner wBackgroundColor = new Spinner(this, Spinner.MODE_DROPDOWN);
        wBackgroundColor.setAdapter(new BackgroundColorAdapter<Integer>(this, COLORS));
        wBackgroundColor.setSelection(COLORS.indexOf(wIET.fTextMetrics.backgroundColor));
        wBackgroundColor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                textBackgroundColor = (Integer) wBackgroundColor.getSelectedItem();
                wIET.fTextMetrics.backgroundColor = textBackgroundColor;
                wTextBackground.setBackgroundColor(textBackgroundColor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //NA
            }
        });
        wLL1.addView(wBackgroundColor, newLayoutParamsWrap());

        LinearLayout wLL2 = new LinearLayout(this);
        wLL2.setOrientation(LinearLayout.VERTICAL);
        wPromptView.addView(wLL2);
        TextView wL2 = new TextView(this);
        wL2.setText("Text size");
        wLL2.addView(wL2, newLayoutParamsWrap());

        final Spinner wTextSize = new Spinner(this, Spinner.MODE_DROPDOWN);
        wTextSize.setAdapter(new SizeAdapter<Integer>(this, TEXT_SIZES));
        wTextSize.setSelection(TEXT_SIZES.indexOf(wIET.fTextMetrics.textSize));
        wTextSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                textSize = (Integer) wTextSize.getSelectedItem();
                wIET.fTextMetrics.textSize = textSize;
                // The preview uses the same dp-to-pixel conversion the drawn text uses, so sizes
                // match.
                wText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixels(textSize));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //NA
            }
        });
        wLL2.addView(wTextSize, newLayoutParamsWrap());

        TextView wL3 = new TextView(this);
        wL3.setText("Enter text");
        wPromptView.addView(wL3);

        // Allows multi-line entry; StaticLayout in ImageEditText.draw keeps the line breaks.
        wText.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        wText.setMaxLines(20);
        wText.setSingleLine(false);
        wText.setTypeface(null, Typeface.BOLD);
        wText.setText(wIET.fText);
        // A white backing under the coloured layer at alpha 125/255 lets the preview show the
        // half-opaque background the way it is drawn over the image.
        ViewGroup wWhiteBackground = new LinearLayout(this);
        wWhiteBackground.setBackgroundColor(Color.WHITE);
        wWhiteBackground.setAlpha(1f);
        wPromptView.addView(wWhiteBackground);
        wWhiteBackground.addView(wTextBackground, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The initial preview colour comes from the static default, while the spinner above was
        // preselected from the item.
        wTextBackground.setBackgroundColor(textBackgroundColor);
        wTextBackground.setAlpha((float) textBackgroundAlpha / 255f);
        wTextBackground.addView(wText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder wB = new AlertDialog.Builder(this);
        wB.setTitle("Image Text");
        wB.setMessage("Enter text for image.  Position text by long pressing and dragging after entry.  Alter attributes by double clicking text after entry.");
        LinearLayout wLL3 = new LinearLayout(this);
        wLL3.addView(wPromptView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ((LinearLayout.LayoutParams) wPromptView.getLayoutParams()).leftMargin = DisplayUtil.dpToPixels(10);
        ((LinearLayout.LayoutParams) wPromptView.getLayoutParams()).rightMargin = DisplayUtil.dpToPixels(10);
        ScrollView wSV = new ScrollView(this);
        wSV.addView(wLL3);
        wB.setView(wSV);
        wB.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                wIET.fText = wText.getText().toString();
                // Metrics were only copied into fTextMetrics by the spinners; this call moves them
                // into the paints used by draw.
                wIET.initTextMetrics();
                fEditStack.add(wIET);
                resetImage();

                EldatoPreferences wCP = EldatoPreferences.getInstance(ImageAnnotaterActivity.this);
                wCP.setImageAnnotateTextBackgroundColor(textBackgroundColor);
                wCP.setImageAnnotateTextForegroundColor(textColor);
                wCP.setImageAnnotateTextSize(textSize);
            }
        });
        wB.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                //NA
            }
        });
        Dialog wDialog = wB.create();
        wDialog.show();
    }

    /**
     * Rebuilds the shown image from scratch: a fresh copy of the original, every applied edit
     * replayed onto it, then displayed. Undo, redo, clear, drags and text changes all need this,
     * because earlier edits were painted into the previous bitmap.
     */
    public void resetImage() {

        Bitmap wNew = newBitmapFrom(fOriginalBitmap);
        fEditStack.play(fCanvas);
        getImageView().setImageBitmap(wNew);
    }

    /**
     * Uses getRawX/getRawY, absolute screen coordinates, to match getLocationOnScreen in the
     * overload below.
     */
    private void updateScreenPointToImagePoint(Point pWorkPoint, View pRelativeToView, MotionEvent pEvent, float pScale, float pLeft, float pTop) {

        updateScreenPointToImagePoint(pWorkPoint, pRelativeToView, pEvent.getRawX(), pEvent.getRawY(), pScale, pLeft, pTop);
    }

    /**
     * Subtracts the view's screen origin, divides by scale and removes the pan offset. With the
     * view at (0,200), scale 2, fX -100, fY 0 and a touch at (300,400): x = 300/2 - (-100/2) =
     * 200, y = 200/2 - 0 = 100. Each term is truncated to int separately.
     */
    private void updateScreenPointToImagePoint(Point pWorkPoint, View pRelativeToView, float pX, float pY, float pScale, float pLeft, float pTop) {
        int wWorkA[] = new int[2];

        pRelativeToView.getLocationOnScreen(wWorkA);
        pWorkPoint.x = (int) ((pX - wWorkA[0]) / pScale) - (int) (pLeft / pScale);
        pWorkPoint.y = (int) ((pY - wWorkA[1]) / pScale) - (int) (pTop / pScale);
        log("updateWorkPoint", pX + " " + pY);
    }

    /**
     * The custom root layout also supplies the line, text and mode-toggle buttons through its
     * getters below.
     */
    private ImageAnnotaterLayout getLayoutView() {

        return (ImageAnnotaterLayout) findViewById(R.id.cImageAnnotaterLayout);
    }

    private ImageView getImageView() {

        return (ImageView) findViewById(R.id.imageView);
    }

    private RelativeLayout getImageViewWrapper() {

        return (RelativeLayout) findViewById(R.id.imageViewWrapper);
    }

    private Button getClearButton() {

        return (Button) findViewById(R.id.clearButton);
    }

    private Button getRedoButton() {

        return (Button) findViewById(R.id.redoButton);
    }

    private Button getUndoButton() {

        return (Button) findViewById(R.id.undoButton);
    }

    private Button getSaveButton() {

        return (Button) findViewById(R.id.saveButton);
    }

    private Button getLineButton() {

        return getLayoutView().getLineButton();
    }

    private Button getTextButton() {

        return getLayoutView().getTextButton();
    }

    private ToggleButton getLineModeButton() {

        return getLayoutView().getLineModeButton();
    }

/***** IMAGETASK */

    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Downloads off the UI thread and hands the bitmap to onPostExecute, which sets up the
         * view and the matrix.
         */
        public DownloadImageTask() {
        }

        protected Bitmap doInBackground(String... pURLs) {
            Bitmap wBitmap = null;
            InputStream wIn = null;
            try {
                // Opens the chooser's path as a java.net.URL, so it must be a URL string with a
                // scheme that class accepts.
                String wPath = fImageChooser.binaryRef.getPath();
                URL wURL = new URL(wPath);
                wIn = wURL.openConnection().getInputStream();
                wBitmap = BitmapFactory.decodeStream(wIn);
                Thread.sleep(100);
            } catch (Exception wE) {
                wE.printStackTrace();
                AndroidHelper.displayError(wE);
            } finally {
                if (wIn != null) {
                    try {
                        wIn.close();
                    } catch (IOException wIgnored) {
                        //NA
                    }
                }
            }
            return wBitmap;
        }

        /**
         * A null result closes the activity. Otherwise the bitmap is shrunk with
         * BitmapUtil.scaleToFit only if it is larger than the wrapper on some axis, then a display
         * scale is chosen, MatrixHelper is rebuilt for the bitmap's size and the view sized and
         * centred.
         */
        protected void onPostExecute(Bitmap pResult) {

            if (pResult == null) {
                // Nothing to annotate; doInBackground has already shown the load error.
                finish();
                return;
            }
            fOriginalBitmap = pResult;
            ImageView wIV = getImageView();
            RelativeLayout wIVW = getImageViewWrapper();

  /*Scale original bitmap so that it doesn't exceed view size*/
            fOriginalViewHeight = wIVW.getHeight();
            fOriginalViewWidth = wIVW.getWidth();

            Point wN = BitmapUtil.scaleToFit(fOriginalBitmap.getWidth(), fOriginalBitmap.getHeight(), fOriginalViewWidth, fOriginalViewHeight, false);
            if (fOriginalBitmap.getWidth() > fOriginalViewWidth || fOriginalBitmap.getHeight() > fOriginalViewHeight) {
                fOriginalBitmap = Bitmap.createScaledBitmap(fOriginalBitmap, wN.x, wN.y, true);
            }

/*Scale working bitmap to fill view*/
            Bitmap wWorkingBitmap = newBitmapFrom(fOriginalBitmap);
            float wNW = wN.x, wNH = wN.y;
            // Starts as the ratio of the fitted height to the bitmap height. At 1 or below, it is
            // replaced by the ratio on the tighter axis so the image fills the view on one side.
            // For example, if the fitted size equals a 500x250 bitmap in a 1000x1600 wrapper, the
            // width ratio 2 is below the height ratio 6.4, so wScale becomes 1000/500 = 2 and the
            // view becomes 1000x500.
            float wScale = (float) wNH / (float) wWorkingBitmap.getHeight();

            if (wScale <= 1) {
                float wWR = (float) fOriginalViewWidth / wNW;
                float wHR = (float) fOriginalViewHeight / wNH;

                if (wWR < wHR) {
                    wScale = (float) fOriginalViewWidth / (float) wWorkingBitmap.getWidth();
                } else {
                    wScale = (float) fOriginalViewHeight / (float) wWorkingBitmap.getHeight();
                }
            }

            wNW = (int) (wNW * wScale);
            wNH = (int) (wNH * wScale);
            // Replaces the placeholder helper; image sizes are the bitmap's own pixels, and wScale
            // maps them to the view.
            fMatrixHelper = new MatrixHelper(wWorkingBitmap.getWidth(), wWorkingBitmap.getHeight(), wScale);
            fMatrixHelper.setViewSize((int) wNW, (int) wNH);
            wIV.setImageBitmap(wWorkingBitmap);
            wIV.setLayoutParams(new RelativeLayout.LayoutParams((int) wNW, (int) wNH));
            wIV.setImageMatrix(fMatrixHelper.newMatrix());
            adjustImageViewSize();
        }
    }

/*****EditStack******/

    private class EditStack {

        /**
         * fStackHead indexes the last applied edit and fStackTail the last one redo can reach; -1
         * means none. Entries past the head stay in fStack as redo history until the next add.
         */
        int fStackHead = -1, fStackTail = -1;
        ArrayList<ImageEdit> fStack = new ArrayList<ImageEdit>();

        /**
         * Drops redo history before appending. With [A,B,C] at head 2, two undos set head to 0;
         * adding D removes C and B, giving [A,D] with head and tail 1. At head -1 the whole list
         * is cleared. added() runs so a text version can hide its predecessor.
         */
        public void add(ImageEdit pEdit) {

            if (fStackHead == -1) {
                fStack.clear();
            } else {
                while (fStackHead >= 0 && fStack.size() - 1 > fStackHead) {
                    fStack.remove(fStack.size() - 1);
                }
            }
            fStack.add(pEdit);
            pEdit.added();
            fStackHead++;
            fStackTail = fStackHead;
        }

        public void clear() {

            fStack.clear();
            fStackHead = -1;
            fStackTail = -1;
        }

        /**
         * Scans applied edits from the oldest and returns the first visible text whose last drawn
         * bounds contain the point, or null. Bounds are set only in draw, so hit tests depend on a
         * prior redraw.
         */
        public ImageEditText forLocation(Point pLocation) {

            ImageEditText wAnswer = null;

            for (int w = 0; w <= fStackHead; w++) {
                ImageEdit wIE = fStack.get(w);
                if (wIE.isText() && wIE.isVisible()) {
                    ImageEditText wIET = (ImageEditText) wIE;
                    if (wIET.boundsRect.contains(pLocation.x, pLocation.y)) {
                        wAnswer = wIET;
                        break;
                    }
                }
            }
            return wAnswer;
        }

        /**
         * Two passes put every line under every text regardless of the order they were added; only
         * entries up to the head are drawn.
         */
        public void play(Canvas pCanvas) {
            int w;

            for (w = 0; w <= fStackHead; w++) {
                ImageEdit wIE = fStack.get(w);
                if (wIE.isLine()) {
                    fStack.get(w).draw(pCanvas);
                }
            }
            for (w = 0; w <= fStackHead; w++) {
                ImageEdit wIE = fStack.get(w);
                if (wIE.isText()) {
                    fStack.get(w).draw(pCanvas);
                }
            }
        }

        /**
         * Re-applies the next undone edit; for a text version, added() hides its predecessor
         * again.
         */
        public void redo() {

            if (fStackHead < fStackTail) {
                fStackHead++;
                fStack.get(fStackHead).added();
            }
        }

        /**
         * Steps back one edit and calls removed(), which for a text version shows its predecessor
         * again; the entry stays in the list for redo.
         */
        public void undo() {

            if (fStackHead > -1) {
                fStack.get(fStackHead).removed();
                fStackHead--;
            }
        }
    }


/*****ImageEdit******/

    private interface ImageEdit {
        /**
         * EditStack calls added and removed when an edit is applied or undone, and uses isLine and
         * isText to pick the drawing pass and the hit-test candidates.
         */
        public abstract void added();

        public abstract void draw(Canvas pCanvas);

        public abstract boolean isLine();

        public abstract boolean isText();

        public abstract boolean isVisible();

        public abstract void removed();
    }


    /**
     * A freehand stroke stored as a Path in image coordinates, so it redraws in place at any zoom
     * or pan.
     */
    private class ImageEditLine implements ImageEdit {
        private Path fPath = new Path();
        public Paint fPaint = new Paint();
        /**
         * Reused for every converted point and left holding the last one; recordDot depends on it
         * still holding the start point.
         */
        private Point fWorkPoint = new Point();

        /**
         * Copies the current static colour and thickness into its own Paint, so later attribute
         * changes do not alter existing strokes.
         */
        public ImageEditLine(View pView, MotionEvent pEvent, float pScale, float pLeft, float pTop) {

            fPaint.setAntiAlias(true);
            fPaint.setColor(lineColor);
            fPaint.setStyle(Paint.Style.STROKE);
            fPaint.setStrokeJoin(Paint.Join.ROUND);
            fPaint.setStrokeWidth(lineThickness);
            updateScreenPointToImagePoint(fWorkPoint, pView, pEvent, pScale, pLeft, pTop);
            fPath.moveTo(fWorkPoint.x, fWorkPoint.y);
        }

        @Override
        public void added() {
            //NA
        }

        public void draw(Canvas pCanvas) {

            if (isVisible()) {
                pCanvas.drawPath(fPath, fPaint);
            }
        }

        @Override
        public boolean isLine() {

            return true;
        }

        @Override
        public boolean isText() {

            return false;
        }

        /**
         * Adds a diagonal segment of 0.66 times the stroke width so a tap leaves a visible mark;
         * with an 18 px stroke the dot runs from the tap point to 11.88 px right and down. The
         * view, scale and offset arguments are not used.
         */
        public void recordDot(View pView, float pScale, float pLeft, float pTop) {

            float wDelta = fPaint.getStrokeWidth() * .66f;
            fPath.lineTo(fWorkPoint.x + wDelta, fWorkPoint.y + wDelta);
        }

        @Override
        public boolean isVisible() {

            return true;
        }

        /**
         * Appends each batched historical sample before the current position, so fast moves keep
         * their intermediate points instead of becoming one straight segment.
         */
        public void recordMove(View pView, MotionEvent pEvent, float pScale, float pLeft, float pTop) {
            final int historySize = pEvent.getHistorySize();

            for (int i = 0; i < historySize; i++) {
                updateScreenPointToImagePoint(fWorkPoint, pView, pEvent.getHistoricalX(i), pEvent.getHistoricalY(i), pScale, pLeft, pTop);
                fPath.lineTo(fWorkPoint.x, fWorkPoint.y);
            }
            updateScreenPointToImagePoint(fWorkPoint, pView, pEvent, pScale, pLeft, pTop);
            fPath.lineTo(fWorkPoint.x, fWorkPoint.y);
        }

        @Override
        public void removed() {
            //NA
        }

    }


    /**
     * A text box drawn at location in image coordinates. Changes and moves are not applied in
     * place: cloneForAdd makes a new version linked through fRelatedText, added() hides the old
     * one and removed() shows it again, which is how undo restores earlier text.
     */
    private class ImageEditText implements ImageEdit {
        private final TextPaint fTextPaint = new TextPaint();
        private final Paint fBackgroundPaint = new Paint();
        /**
         * Image-coordinate bounds from the last draw, recomputed on every draw and used by
         * forLocation for double tap and long press hits.
         */
        public Rect boundsRect = new Rect();
        private boolean fVisible = true;
        private TextMetrics fTextMetrics = new TextMetrics();
        private String fText;
        private ImageEditText fRelatedText;
        /**
         * Moved live while dragging; fOriginalLocation keeps the creation point so cloneForAdd can
         * put this version back where it was.
         */
        public final PointF location;
        private final PointF fOriginalLocation;

        /**
         * The metrics must be set before initTextMetrics, which copies them into the two paints.
         */
        public ImageEditText(String pText, float pX, float pY, int pColor, int pSize, int pBColor, int pBAlpha) {

            fTextMetrics.backgroundAlpha = pBAlpha;
            fTextMetrics.backgroundColor = pBColor;
            fTextMetrics.textColor = pColor;
            fTextMetrics.textSize = pSize;
            fText = pText;
            fTextPaint.setAntiAlias(true);
            fBackgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            initTextMetrics();
            location = new PointF(pX, pY);
            fOriginalLocation = new PointF(pX, pY);

        }

        /**
         * Shows this version and hides the one it replaced, if any.
         */
        @Override
        public void added() {
            //Toggle visibility of current and old
            if (fRelatedText != null) {
                fRelatedText.fVisible = false;
            }
            fVisible = true;
        }

        /**
         * Builds a new version at the current location with copied text and metrics, then resets
         * this one to its creation point. After a drag the stack gets the clone at the drop point
         * while the hidden old version sits at its earlier place; for a double tap the location
         * has not moved, so the reset changes nothing.
         */
        public ImageEditText cloneForAdd() {

            ImageEditText wAnswer = new ImageEditText(fText, location.x, location.y, fTextMetrics.textColor, fTextMetrics.textSize, fTextMetrics.backgroundColor, fTextMetrics.backgroundAlpha);
            wAnswer.fRelatedText = this;
            wAnswer.initTextMetrics();
            location.x = fOriginalLocation.x;
            location.y = fOriginalLocation.y;
            return wAnswer;
        }

        public void draw(Canvas pCanvas) {

            StaticLayout wTextLayout = new StaticLayout(fText, fTextPaint, pCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);

            pCanvas.save();
            pCanvas.translate(location.x, location.y);
            int wW = 0;
            for (int w = 0; w < wTextLayout.getLineCount(); w++) {
                wW = Math.max(wW, (int) wTextLayout.getLineMax(w));
            }
            boundsRect = new Rect((int) location.x, (int) location.y, (int) location.x + wW, (int) location.y + wTextLayout.getHeight());
            int wH = wTextLayout.getHeight();
            if (isVisible()) {
                pCanvas.drawRect(new Rect(0, 0, wW, wH), fBackgroundPaint);
                wTextLayout.draw(pCanvas);
            }
            pCanvas.restore();
        }

        /**
         * Copies metrics into the paints, converting the dp size to pixels; it must run after any
         * metrics change for draw to reflect it. A TRANSPARENT background gets alpha 0; others get
         * the stored alpha, so the colour's own alpha is replaced.
         */
        private void initTextMetrics() {

            fTextPaint.setColor(fTextMetrics.textColor);
            fTextPaint.setTextSize(DisplayUtil.dpToPixels(fTextMetrics.textSize));

            fBackgroundPaint.setColor(fTextMetrics.backgroundColor);
            if (fTextMetrics.backgroundColor == Color.TRANSPARENT) {
                fBackgroundPaint.setAlpha(0);
            } else {
                fBackgroundPaint.setAlpha(fTextMetrics.backgroundAlpha);
            }
        }

        @Override
        public boolean isLine() {

            return false;
        }

        @Override
        public boolean isText() {

            return true;
        }

        @Override
        public boolean isVisible() {

            return fVisible;
        }

        /**
         * Hides this version and shows the one it replaced, if any.
         */
        @Override
        public void removed() {
            //Toggle visibility of current and old
            if (fRelatedText != null) {
                fRelatedText.fVisible = true;
            }
            fVisible = false;
        }

    }

/***MatrixHelper*****/

    private class MatrixHelper {
        /**
         * Overage is how far the scaled image exceeds the view on each axis; fX and fY are the pan
         * offsets, kept between -overage and 0. An image 1000 px wide at scale 1.5 in a 1080 px
         * view has overage 420, so fX stays within -420..0.
         */
        private float fOverageX, fOverageY;
        private float fViewHeight, fViewWidth;
        public float scaledImageHeight, scaledImageWidth, scale = 1;

        private final Matrix fStartingMatrix = new Matrix();
        private final Matrix fMatrix = new Matrix();
        public float fX = 0, fY = 0;
        public final float imageWidth;
        public final float imageHeight;

        public MatrixHelper(int pImageWidth, int pImageHeight, float pScale) {

            this.imageWidth = pImageWidth;
            this.imageHeight = pImageHeight;
            this.scale = pScale;
        }

        /**
         * Sets absolute offsets for the scroller's positions, clamped to the current overage.
         */
        public void flingX(float pX) {

            fX = pX;
            validateMatrixPosition();
        }

        public void flingY(float pY) {

            fY = pY;
            validateMatrixPosition();
        }

        /**
         * Subtracts the delta and clamps, returning whether the offset really changed, so a pan
         * that hits the edge can skip the matrix update.
         */
        public boolean moveX(float pDelta) {

            float wOrg = fX;
            fX -= pDelta;
            validateMatrixPosition();
            log("moveX", fX);
            return (fX != wOrg);
        }

        public boolean moveY(float pDelta) {

            float wOrg = fY;
            fY -= pDelta;
            validateMatrixPosition();
            log("moveY", fY);
            return (fY != wOrg);
        }

        /**
         * Builds a scale-only matrix, maps the image corners to get the scaled size, recomputes
         * overage against the current view size, clamps the offsets and writes them as the
         * translation. The same Matrix instance is returned and overwritten on each call.
         * setViewSize must have run first for the limits to be right.
         */
        public Matrix newMatrix() {

            fMatrix.set(fStartingMatrix);
            fMatrix.setScale(scale, scale);

            float[] values = new float[9];
            fMatrix.getValues(values);

            float[] orig = {0, 0, imageWidth, imageHeight};
            float[] trans = new float[4];
            fMatrix.mapPoints(trans, orig);

            float wLeft = trans[0];
            float wTop = trans[1];
            float wRight = trans[2];
            float wBottom = trans[3];

            scaledImageWidth = wRight - wLeft;
            scaledImageHeight = wBottom - wTop;

            fOverageX = Math.max(0, scaledImageWidth - fViewWidth);
            fOverageY = Math.max(0, scaledImageHeight - fViewHeight);
            validateMatrixPosition();

            values[Matrix.MTRANS_X] = fX;
            values[Matrix.MTRANS_Y] = fY;
            fMatrix.setValues(values);

            return fMatrix;
        }

        /**
         * Lowers scale by 5% times the absolute acceleration; scale 2 with acceleration 1 gives
         * 1.9. The offsets keep the image point under the pinch centre fixed, using its fraction
         * of scaledImageWidth and scaledImageHeight as measured by the last newMatrix call.
         */
        public void scaleMinus(double pAcceleration, Point pCenteredOn) {

            float wNewScale = (float) (scale - .05 * scale * Math.abs(pAcceleration));
            scale = wNewScale;
            if (wNewScale >= .25) {

                float wPercentX = (pCenteredOn.x - fX) / scaledImageWidth;
                float wPercentY = (pCenteredOn.y - fY) / scaledImageHeight;

                scale = wNewScale;

                fX = (pCenteredOn.x - scale * imageWidth * wPercentX);
                fY = (pCenteredOn.y - scale * imageHeight * wPercentY);

                validateMatrixPosition();
            }

        }

        /**
         * Same anchoring as scaleMinus but raising scale. With scale 1, width 1000, fX 0 and the
         * centre at x 500, the fraction is 0.5; acceleration 2 gives scale 1.1 and fX = 500 - 1.1
         * * 1000 * 0.5 = -50 before clamping. The clamp uses the overage from the previous
         * newMatrix until the next call updates it.
         */
        public void scalePlus(double pAcceleration, Point pCenteredOn) {
            float wPercentX = (pCenteredOn.x - fX) / scaledImageWidth;
            float wPercentY = (pCenteredOn.y - fY) / scaledImageHeight;

            scale = (float) (scale + .05 * scale * Math.abs(pAcceleration));

            fX = (pCenteredOn.x - scale * imageWidth * wPercentX);
            fY = (pCenteredOn.y - scale * imageHeight * wPercentY);

            validateMatrixPosition();
        }

        public void setViewSize(int pWidth, int pHeight) {

            fViewWidth = pWidth;
            fViewHeight = pHeight;
        }

        /**
         * Limits each offset to -overage..0, so the image edge never moves inside the view edge;
         * with zero overage the offset is forced to 0.
         */
        private void validateMatrixPosition() {
            fX = Math.min(0, fX);
            fX = Math.max(-fOverageX, fX);
            fY = Math.min(0, fY);
            fY = Math.max(-fOverageY, fY);
        }

    }

    /**
     * Turns finger movement and scroller positions into MatrixHelper offsets and applies the
     * resulting matrix to the image view.
     */
    private class PanHelper {
        /**
         * Applies absolute positions, then pushes the matrix to the view at once, since no other
         * step updates it during a fling.
         */
        private void fling(float pX, float pY) {

            log("PanHelper.fling", pX + " " + pY);
            fMatrixHelper.flingX(pX);
            fMatrixHelper.flingY(pY);
            getImageView().setImageMatrix(fMatrixHelper.newMatrix());
        }

        /**
         * Applies the finger's movement since the last touch. Moving 30 px right gives wDX -30,
         * and moveX subtracts it, so fX rises by 30 and the image follows the finger until
         * clamped. The last touch is updated even when nothing moved, and the matrix is applied
         * only when asked and something changed.
         */
        private void pan(float pX, float pY, boolean pUpdateMatrix) {
            float wDX = fLastTouchX - pX;
            float wDY = fLastTouchY - pY;
            log("PanHelper.pan","DeltaX: " + wDX + " " + pX + " " + fLastTouchX);
            boolean wChanged = fMatrixHelper.moveX(wDX);
            wChanged = (fMatrixHelper.moveY(wDY) || wChanged);
            if (pUpdateMatrix && wChanged) {
                getImageView().setImageMatrix(fMatrixHelper.newMatrix());
            }
            fLastTouchX = pX;
            fLastTouchY = pY;
        }
    }

/*******THICKNESS SPINNER VIEW AND ADAPTER *******/

    public static class ThicknessView extends View {

        /**
         * Passed through dpToPixels, so the preview is 150x50 dp regardless of content.
         */
        private static final int PICKER_SIZE_PIXELS = 50;
        private static final int MEASURED_WIDTH = DisplayUtil.dpToPixels(PICKER_SIZE_PIXELS) * 3;
        private static final int MEASURED_HEIGHT = DisplayUtil.dpToPixels(PICKER_SIZE_PIXELS);
        public int size;
        public Paint fPaint = new Paint();

        /**
         * The preview colour is taken from the shared line colour when the view is created, and
         * again each time ThicknessAdapter binds it.
         */
        public ThicknessView(Context context) {

            super(context);
            fPaint.setAntiAlias(true);
            fPaint.setColor(lineColor);
            fPaint.setStyle(Paint.Style.STROKE);
            fPaint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        public void draw(Canvas pCanvas) {

            // Draws one horizontal line through the middle of the view at the chosen pixel width,
            // in the paint's current colour.
            fPaint.setStrokeWidth(size);
            pCanvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, fPaint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            setMeasuredDimension(MEASURED_WIDTH, MEASURED_HEIGHT);
        }
    }

    /**
     * Builds its rows by hand, hence resource id 0. Each bind sets the width and the current line
     * colour, so notifyDataSetChanged after a colour pick repaints all previews in the new colour.
     */
    public static class ThicknessAdapter<T extends Integer> extends ArrayAdapter<T> implements SpinnerAdapter {

        public ThicknessAdapter(Context context, List<T> objects) {

            super(context, 0, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return newViewPrivate(position, convertView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return newViewPrivate(position, convertView);
        }

        private View newViewPrivate(int position, View convertView) {

            // Reuses a recycled row directly, relying on every row of this adapter being a
            // ThicknessView.
            ThicknessView rowView = (ThicknessView) convertView;

            if (rowView == null) {
                rowView = new ThicknessView(getContext());
            }
            rowView.size = (Integer) getItem(position);
            rowView.fPaint.setColor(lineColor);
            return rowView;
        }
    }


    /**
     * Attributes of one text: ARGB colours, alpha 0..255 and a size in dp.
     */
    private class TextMetrics {
        int backgroundAlpha, backgroundColor, textColor, textSize;
    }

/*****TEXT SIZE SPINNER ADAPTER *******/

    public class SizeAdapter<T extends Integer> extends ArrayAdapter<T> implements SpinnerAdapter {

        /**
         * Renders the small, medium and large sizes as labels drawn at their actual pixel size.
         */
        public SizeAdapter(Context context, List<T> objects) {

            super(context, 0, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return newViewPrivate(position, convertView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return newViewPrivate(position, convertView);
        }

        private View newViewPrivate(int position, View convertView) {

            TextView rowView = (TextView) convertView;
            if (rowView == null) {
                rowView = new TextView(getContext());
            }
            Integer wSize = (Integer) getItem(position);
            // The boxed value is unboxed for comparison with the int constants; any value other
            // than small or medium is labelled Large.
            if (wSize == TEXT_SIZE_SMALL) {
                rowView.setText("Small");
            } else if (wSize == TEXT_SIZE_MEDIUM) {
                rowView.setText("Medium");
            } else {
                rowView.setText("Large");
            }
            rowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtil.dpToPixels(wSize));
            rowView.setTextColor(Color.BLACK);
            return rowView;
        }
    }

/*****BACKGROUND SPINNER ADAPTER*******/

    public class BackgroundColorAdapter<T extends Integer> extends ArrayAdapter<T> implements SpinnerAdapter {

        /**
         * A size in dp, converted with dpToPixels to give 50 dp square swatches.
         */
        private final int PICKER_SIZE_PIXELS = 50;

        public BackgroundColorAdapter(Context context, List<T> objects) {

            super(context, 0, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return newViewPrivate(position, convertView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return newViewPrivate(position, convertView);
        }

        /**
         * Fills a swatch with its colour; TRANSPARENT instead gets the transparent_back drawable
         * tiled in both directions, so that choice is still visible in the list.
         */
        private View newViewPrivate(int position, View convertView) {

            View rowView = convertView;

            if (rowView == null) {
                rowView = new View(getContext());
                LayoutParams wLP = new LayoutParams(DisplayUtil.dpToPixels(PICKER_SIZE_PIXELS), DisplayUtil.dpToPixels(PICKER_SIZE_PIXELS));
                rowView.setLayoutParams(wLP);
            }
            int wC = (Integer) getItem(position);
            if (wC == Color.TRANSPARENT) {
                Bitmap wB = BitmapFactory.decodeResource(getResources(), R.drawable.transparent_back);
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), wB);

                bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                rowView.setBackgroundDrawable(bitmapDrawable);
            } else {
                rowView.setBackgroundColor(wC);
            }

            return rowView;
        }
    }

/**** Foreground Spinner Adapter */

    public class ForegroundColorAdapter<T extends Integer> extends BackgroundColorAdapter<T> {

        /**
         * Passes the palette without its last entry, TRANSPARENT in COLORS, so text and line
         * colours cannot be transparent; positions still line up with COLORS, since only the tail
         * is removed.
         */
        public ForegroundColorAdapter(Context context, List<T> objects) {

            super(context, objects.subList(0, objects.size() - 1));
        }
    }
}
