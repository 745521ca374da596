/*
 * Shows a signature image as a form component by pairing this wrapper with a RealSignatureCapture
 * view. make builds the view from the top form's context and image loader, links the two both
 * ways, adds the view to the top form's view delegate and scales it with FIT_CENTER. Values arrive
 * as a BinaryRef or null and leave as the bytes of the displayed bitmap. Rendering switches the
 * view on and off as it enters or leaves the viewport, and taps or keyboard focus ask the view
 * delegate to pick a signature.
 */
package com.eldato.cnf.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eldato.android.util.BitmapUtil;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealSignatureCapture;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.spec.Spec;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;

/**
 * Signature capture component.
 *
 */
public class GUISignatureCapture extends GUIComponent implements GUIValueHolder, GUITappable {

    /**
     * Registers this wrapper on the real view, so the view can reach back to its component.
     */
    public GUISignatureCapture(Component pImage, GUIViewDelegate pController, RealSignatureCapture pReal) {
        super(pImage, pController);
        realSignature = pReal;
        pReal.setGUISignature(this);
    }

    @Override
    public void setInError() {
        realSignature.setInError();
    }

    /**
     * The real view is built before the wrapper because the constructor links to it. The view is
     * added through the top form's view delegate, which need not be pController.
     */
    public static GUISignatureCapture make(Spec pSpec, GUIViewDelegate pController) {
        RealSignatureCapture wReal = new RealSignatureCapture(topForm((Component) pSpec, pController).getViewDelegate().getContext(),pController.getImageLoader());
        setupReal(pSpec, wReal);
        GUISignatureCapture wAnswer = new GUISignatureCapture((SignatureCapture) pSpec, pController, wReal);
        wAnswer.topForm().getViewDelegate().addView(wReal);
        wReal.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return wAnswer;
    }

    /**
     * Empty body, so no spec property is copied onto the real view here.
     */
    public static void setupReal(Spec pSpec, RealSignatureCapture pReal) {
    }

    /**
     * Returns true only when the binding has a path and the view delegate returns a property def
     * of binary-ref type. A missing property def gives false without logging. A non-binary type
     * gives false and writes a binding error to CNFErrorLog.
     */
    @Override
    public boolean isBoundCorrectly(GUIViewDelegate pGUIViewDelegate) {
        boolean wAnswer;
        if (component.binding != null && component.binding.path != null) {
            wAnswer = true;
            // We know where it comes from; lets check the types
            WSPropertyDef wPD = pGUIViewDelegate.getPropertyDef(component);
            if (wPD == null) { // Failed for some reason.
                wAnswer = false;
            } else {
                if (wPD.isBinaryRefType()) {
                    // Ok as is
                } else {
                    // Blob/Clob etc.
                    CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  (Not LargeBinary)", component.binding));
                    wAnswer = false;
                }
            }
        } else wAnswer = false;
        return wAnswer;
    }
    
    @Override
    public void prepareForMode(boolean pIsMaintainableNow) {
    }

    public final ImageView realSignature() {return realSignature;}

    public void requestSignaturePick() {
        getViewDelegate().signatureCapturePickValue(signatureCapture());
    }

    @Override
    public void requestFocusWithKeyboard() {
        requestSignaturePick();
    }

    public final SignatureCapture signatureCapture() {return (SignatureCapture) component;}

    /**
     * Requires the displayed drawable to be a BitmapDrawable. Its bitmap is turned into a byte
     * array by BitmapUtil.
     */
    public Object getValue() {
        Bitmap wBitmap = ((BitmapDrawable)realSignature.getDrawable()).getBitmap();
        return BitmapUtil.toByteArray(wBitmap);
    }

    /**
     * null clears the image, and a BinaryRef is handed to the real view to load. Any other type
     * throws a RuntimeException naming its class, including the byte array that getValue returns.
     */
    public void setValue(Object pValue) {
        if (pValue == null) {
            realSignature.setImageBitmap(null);
        } else if (pValue instanceof BinaryRef) {
            realSignature.setBinaryRef((BinaryRef) pValue);
        } else {
            throw new RuntimeException("Unexpected type on GUISignature.setValue: " + pValue.getClass().getName());
        }
    }

    /**
     * Starts true, so the first render inside the viewport calls cvActivate.
     */
    private boolean fIsHidden = true;

    protected void renderSelf(Canvas pCanvas, Rect pClipRect, Rect pViewPort) {
        // Disable if off-screen
        if (isInView(pViewPort)) {
            if (fIsHidden) {
                fIsHidden = false;
                realSignature.cvActivate();
            }
        } else {
            if (! fIsHidden) {
                fIsHidden = true;
                realSignature.cvDeactivate();
            }
        }
    }

    @Override
    protected final void resize() {
        // Spec units are converted to GUI units and then truncated by the int casts. For example,
        // an x of 12.7 becomes a left margin of 12. The view's layout params must be
        // RelativeLayout params for the cast below.
        Rect wSizeRect = component.rectWithInsets();
        GUIPageMetrics wPageMetrics = pageMetrics();
        double x = wPageMetrics.xInGUIUnits(wSizeRect.left());
        double y = wPageMetrics.yInGUIUnits(wSizeRect.top());
        double w = wPageMetrics.widthInGUIUnits(wSizeRect.width);
        double h = wPageMetrics.heightInGUIUnits(wSizeRect.height);
        RelativeLayout.LayoutParams wLP = (RelativeLayout.LayoutParams) realSignature.getLayoutParams();
        wLP.leftMargin = (int) x;
        wLP.topMargin = (int) y;
        wLP.width = (int) w;
        wLP.height = (int) h;
        realSignature.setLayoutParams(wLP);
    }

    @Override
    protected boolean shouldInteract() {
        return getViewDelegate().signatureCaptureShouldInteract(signatureCapture());
    }

    private final RealSignatureCapture realSignature;

}
