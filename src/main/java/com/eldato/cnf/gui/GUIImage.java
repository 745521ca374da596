/*
 * Wraps an image spec component around a RealImage view. make() creates the view with the
 * controller's image loader, gives it the spec's URL as a BinaryRef, and adds it to the top form.
 * Bound values arrive as BinaryRef or String references, and getValue reads the displayed bitmap
 * back out as bytes. renderSelf switches the view on or off as the component enters or leaves the
 * viewport, and it relays out the view once it has a drawable.
 */
package com.eldato.cnf.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldato.android.util.BitmapUtil;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealImage;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

public class GUIImage extends GUIComponent implements GUIValueHolder, GUITappable {

    private final RealImage realImage;
    /**
     * Starts true, so the first render that finds the image in view activates the view.
     */
    private boolean fIsHidden = true;
    private Point fWorkPoint = new Point();

    public GUIImage(Component pImage, GUIViewDelegate pController, RealImage pReal) {
        super(pImage, pController);
        realImage = pReal;
        pReal.setGUIImage(this);
    }

    /**
     * Any non-null URL counts here, including an empty one, although setupReal ignores empty URLs.
     */
    public static boolean hasPath(Image pImage) {
        return pImage.URLString != null;
    }

    public static boolean hasPath(GUIImage pImage) {
        return hasPath(pImage.image());
    }

    public static GUIImage make(Spec pSpec, GUIViewDelegate pController) {
        RealImage wReal = new RealImage(topForm((Component) pSpec, pController).getViewDelegate().getContext(),
                pController.getImageLoader());
        setupReal(pSpec, wReal);
        GUIImage wAnswer = new GUIImage((Image) pSpec, pController, wReal);
        wAnswer.topForm().getViewDelegate().addView(wReal);
        wReal.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return wAnswer;
    }

    /**
     * With no URL, or an empty one, no BinaryRef is set and the view keeps whatever it had.
     */
    public static void setupReal(Spec pSpec, RealImage pReal) {
        Image wImage = (Image) pSpec;
        if ((wImage.URLString != null) && (!wImage.URLString.isEmpty())) {
            BinaryRef wLBP = new BinaryRef(wImage.URLString);
            pReal.setBinaryRef(wLBP);
        }
    }

    public final Image image() {
        return (Image) component;
    }

    /**
     * A picker image needs a binding path whose property definition is a binary-ref type, and only
     * the wrong-type case is logged. A non-picker image needs either a URL or a binding path.
     */
    @Override
    public boolean isBoundCorrectly(GUIViewDelegate pGUIViewDelegate) {
        boolean wAnswer = true;
        if (image().allowPicker) {
            if (!hasBindingPath(component)) {
                wAnswer = false;
            } else {
                WSPropertyDef wPD = pGUIViewDelegate.getPropertyDef(component);
                if (wPD == null) {
                    wAnswer = false;
                } else if (!wPD.isBinaryRefType()) {
                    CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  (Not LargeBinary)", component.binding));
                    wAnswer = false;
                }
            }
        } else if (!hasPath(this) && !hasBindingPath(this)) {
            wAnswer = false;
        }
        return wAnswer;
    }

    @Override
    public void prepareForMode(boolean pIsMaintainableNow) {

    }

    public final ImageView realImage() {
        return realImage;
    }

    @Override
    public void requestFocusWithKeyboard() {
    }

    public void requestImagePick() {
        getViewDelegate().imagePickValue(image());
    }

    @Override
    public void setInError() {
        realImage.setInError();
    }

    @Override
    public Object getValue() {
        // Assumes a BitmapDrawable is showing; a null drawable gives a null value.
        if (realImage.getDrawable() == null) {
            return null;
        }
        // This cast throws if the view shows any drawable that is not a BitmapDrawable.
        Bitmap wBitmap = ((BitmapDrawable) realImage.getDrawable()).getBitmap();
        return BitmapUtil.toByteArray(wBitmap);
    }

    @Override
    public void setValue(Object pValue) {
        // A null value reaches the view as a null BinaryRef.
        if ((pValue == null) || pValue instanceof BinaryRef) {
            realImage.setBinaryRef((BinaryRef) pValue);
        } else if (pValue instanceof String) {
            BinaryRef wBR = new BinaryRef((String) pValue);
            realImage.setBinaryRef(wBR);
        } else {
            throw new RuntimeException("Unexpected type on GUIImage.setValue: " + pValue.getClass().getName());
        }
    }

    @Override
    protected void renderSelf(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
        // The view is activated or deactivated only when the visibility actually changes, not on
        // every render.
        if (this.isInView(pViewPort)) {
            if (fIsHidden) {
                fIsHidden = false;
                realImage.cvActivate();
            }
        } else {
            if (!fIsHidden) {
                fIsHidden = true;
                realImage.cvDeactivate();
            }
        }
        // Layout is redone only when something is displayed and a real canvas is being drawn to.
        if ((realImage.getDrawable() != null) && (pCanvas != null)) {
            resize();
        }
    }

    @Override
    protected boolean shouldInteract() {
        return getViewDelegate().imageShouldInteract(image());
    }

    /**
     * Uses the same conversion as the gauge chart's resize, but without passing a scale to the
     * view.
     */
    @Override
    protected final void resize() {
        Rect wSizeRect = component.rectWithInsets();
        GUIPageMetrics wPageMetrics = pageMetrics();
        double x = wPageMetrics.xInGUIUnits(wSizeRect.left());
        double y = wPageMetrics.yInGUIUnits(wSizeRect.top());
        double w = wPageMetrics.widthInGUIUnits(wSizeRect.width);
        double h = wPageMetrics.heightInGUIUnits(wSizeRect.height);
        RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) realImage.getLayoutParams();
        wLP.leftMargin = (int) x;
        wLP.topMargin = (int) y;
        wLP.width = (int) w;
        wLP.height = (int) h;
        realImage.setLayoutParams(wLP);
    }
}
