/*
 * Binds an image-valued property to an ImageView. Incoming values are turned into a BinaryRef and
 * loaded asynchronously into the view, through a listener that carries the configured border, mask
 * and nine-patch settings. Taps are routed by mode: signature mode launches a capture activity
 * whose saved bitmap becomes the pending value. Otherwise a tap previews inline data, offers a
 * take, import, delete or annotate menu through an ImageChooser when the field is maintainable, or
 * previews the stored image. The mode setters share one cached click listener, which
 * initClickListener discards and reinstalls after every mode change.
 */
package com.eldato.android.field.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.activity.CaptureSignatureActivity;
import com.eldato.android.component.CvImageView;
import com.eldato.android.component.MaintenanceHost;
import com.eldato.android.library.v2.R;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.AsyncImageMetrics;
import com.eldato.android.util.BitmapUtil;
import com.eldato.android.util.ImageLoadListener;
import com.eldato.android.util.ImageViewLoadListener;
import com.eldato.android.util.UiUtil;
import com.eldato.cnf.SignatureWatcher;
import com.eldato.gml.SizeProperty;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.WSAttributeCellValueDef;
import com.eldato.soi.v02.connector.json.WSBinaryRef;
import com.eldato.soi.v02.connector.json.WSPropertyDef;
import com.selnero.java.client.controller.model.EditorModelController;
import com.selnero.java.client.model.DataAnnotationSource;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.java.client.model.DialogModel;
import com.selnero.java.client.model.QueryRecord;

import java.util.ArrayList;

public class ImageViewController extends AbstractFieldController implements ImageProvider, SingleViewController {

    private ImageView fImageView;
    /**
     * Cached click listener shared by the tap and signature getters. Whichever getter runs first
     * while this is null decides its type, so initClickListener nulls it before asking for one.
     */
    private View.OnClickListener fClickListener;
    /**
     * Current image reference, set by loadValue and returned by getValue.
     */
    private BinaryRef fBinaryRef;

    /**
     * Mode flags. The setters keep signature mode apart from preview and annotate; for example,
     * setIsSignature(true) followed by setImagePreviewOnClick(true) leaves preview on and
     * signature off.
     */
    private boolean fPreviewOnTap=false;
    private boolean fAnnotate=false;
    private boolean fIsSignature=false;
    /**
     * Display settings kept for image loads. newImageLoadListener copies them onto each listener
     * it creates, so a change affects only loads started afterwards.
     */
    private Integer fImageBorderColor;
    private Integer fImageBorderThickness;
    private BitmapUtil.NinePatchInsets fImageNinePatchInsets;
    private String fImageMask;


    final public static String TAKE_PHOTO = "Take Photo";
    final public static String IMPORT_IMAGE = "Import Image";
    final public static String DELETE_IMAGE = "Delete Image";
    final public static String ANNOTATE_IMAGE = "Annotate Image";


    public ImageViewController(DialogModel pDialogModel, WSPropertyDef pPropertyDef, boolean pMaintainable, WSAttributeCellValueDef pAttributeCellDef, AsyncImageLoader pImageLoader, MaintenanceHost pMaintenanceHost, LinearLayout pFieldActionList, ImageView pImageView) {
        super(pDialogModel, pPropertyDef, pMaintainable, pAttributeCellDef, pImageLoader, pMaintenanceHost, pFieldActionList);
        // The view is assigned before the mode setters below because each of them calls
        // initClickListener, which attaches the listener to this view.
        fImageView = pImageView;
        // Signature-typed properties start in signature mode; all others start with preview on
        // tap.
        if (pPropertyDef!=null && pPropertyDef.isDataDictType(DataDictionary.KEY_LARGEBINARY_SIGNATURE)) {
            setIsSignature(true);
        } else {
            setImagePreviewOnClick(true);
        }
    }

    /**
     * Forces the ImageView's layout params to the given size [width|height]. A one-element size sets only the width and
     * wraps the height. If null, DEFAULT_IMAGE_SIZE is used; if that is null too, both dimensions wrap the content.
     */
    public static void setImageSize(ImageView pView, Integer[] pSize) {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT. Examples: {120} gives width 120 with a
        // wrapped height, {120, 80} gives 120 by 80, and an empty array leaves the params
        // unchanged.
        if (pView != null && pView.getLayoutParams() != null) {
            Integer[] wSize;
            if (pSize==null) {
                wSize=DEFAULT_IMAGE_SIZE;
            } else {
                wSize=pSize;
            }
            if (wSize != null) {
                if (wSize.length == 1) {
                    pView.getLayoutParams().width = wSize[0];
                    pView.getLayoutParams().height = -2;
                } else if (wSize.length >= 2) {
                    pView.getLayoutParams().width = wSize[0];
                    pView.getLayoutParams().height = wSize[1];
                }
            } else {
                pView.getLayoutParams().width = -2;
                pView.getLayoutParams().height = -2;
            }
        }
    }

    public BinaryRef getBinaryRef() {
        return fBinaryRef;
    }

    public void setImageSize(Integer[] pSize) {
        // The size is stored first, and the stored value, read back through getImageSize, is then
        // applied to the view's layout params.
        super.setImageSize(pSize);
        if (getImageView()!=null && getImageView().getLayoutParams()!=null) {
            setImageSize(getImageView(), getImageSize());
        }
    }


    public ImageView getImageView() {
        return fImageView;
    }

    private View.OnClickListener getOnTapListener() {
        if (fClickListener==null) {
            fClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inline data is previewed even on a maintainable field, so the maintenance
                    // menu appears only when there is no inline data. A read-only field with a
                    // reference but no inline data still previews it.
                    if (getBinaryRef()!=null && getBinaryRef().hasInlineData()) {
                        BitmapUtil.displayImage(getBinaryRef(), getImageView());
                    } else if (fMaintainable) {
                        promptMaintenanceAction();
                    } else if (getBinaryRef()!=null) {
                        BitmapUtil.displayImage(getBinaryRef(), getImageView());
                    }
                }
            };
        }
        return fClickListener;
    }

    private View.OnClickListener getOnSignatureListener() {
        if (fClickListener==null) {
            fClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fMaintainable) {
                        captureSignature();
                    }
                }
            };
        }
        return fClickListener;
    }

    @Override
    public Object getValue() {
        return getBinaryRef();
    }

    @Override
    public void setValue(Object pValue) {
        // use this method to apply value to the underlying view structure AND
        // to update the pendingWrites (if appropriate)
        if (pValue instanceof Drawable) {
            // A Drawable is shown directly, and nothing is written to the editor model.
            getImageView().setImageDrawable((Drawable)pValue);
        } else if (pValue instanceof String) {
            // A String is treated as an image location: loadValue turns it into a BinaryRef and
            // loads it with the loader and size held by the new metrics.
            ImageLoadListener wILL = new ImageViewLoadListener(getImageView(), SizeProperty.asPoint(getImageSize()));
            loadValue((String)pValue, null, new AsyncImageMetrics(getImageLoader(), (String)pValue, wILL, getImageSize()));
        } else if (pValue instanceof BinaryRef) {
            // A BinaryRef is only queued as a pending write; the view is not redrawn here.
            getEditorModel().getPendingWrites().setValue(fPropertyName, pValue);
        } else {
            // Null and any other type clear the image; loadValue relies on this when it is given a
            // null value.
            getImageView().setImageDrawable(null);
        }
    }

    @Override
    public View getView() {
        return getImageView();
    }


    public void setImageAnnotate(boolean pAnnotate) {
        // Annotation turns signature mode off but leaves preview on tap unchanged; the listener is
        // then rebuilt for the new mode.
        fAnnotate=pAnnotate;
        if (fAnnotate) fIsSignature=false;
        initClickListener();
    }

    public void setImageBorderColor(Integer pImageBorderColor) {
        fImageBorderColor=pImageBorderColor;
    }

    public void setImageBorderThickness(Integer pImageBorderThickness) {
        fImageBorderThickness=pImageBorderThickness;
    }

    public void setImageMask(String pImageMask) {
        fImageMask=pImageMask;
    }

    public void setImageNinePatchInsets(BitmapUtil.NinePatchInsets pImageNinePatchInsets) {
        fImageNinePatchInsets=pImageNinePatchInsets;
    }

    public void setImagePreviewOnClick(boolean pPreviewOnTap) {
        fPreviewOnTap=pPreviewOnTap;
        if (fPreviewOnTap) fIsSignature=false;
        initClickListener();
    }

    public void setIsSignature(boolean pIsSignature) {
        fIsSignature = pIsSignature;
        if (pIsSignature) {
            fPreviewOnTap = false;
        }
        initClickListener();
    }

    /**
     * Only supported when the image view is a CvImageView.
     * @param pCache The placeholder cache to use while the image is loading.
     */
    public void setPlaceholderCache(CvImageView.PlaceholderCache pCache) {
        if (!(getImageView() instanceof CvImageView)) {
            throw new RuntimeException("ImageView is not an instance of CvImageView, cannot have placeholder cache");
        }
        ((CvImageView)getImageView()).setPlaceholderCache(pCache);
    }


    @Override
    protected Object getFormattedValue(QueryRecord pQueryRecord) {
        // images use the editor model value directly
        return getEditorModelValue(pQueryRecord);
    }

    @Override
    protected void loadValue(Object pFormattedValue, DataAnnotationSource pAnnotationSource, AsyncImageMetrics pAIM) {
        // A null value clears both the reference and the image. On a maintenance view of a
        // maintainable property, the mountain background fills the empty frame.
        if (pFormattedValue==null) {
            fBinaryRef=null;
            setValue(null);
            if (getMaintenanceView() && getPropertyDef().getMaintainable() ) {
                fImageView.setBackgroundResource(R.drawable.mountain);
            }
        } else {
            // Any background left from an earlier empty state is removed before loading.
            UiUtil.setBackgroundDrawable(fImageView, null);

            // Reset first, so a value of any type other than BinaryRef, String or WSBinaryRef
            // leaves the reference null.
            fBinaryRef=null;

            if (pFormattedValue instanceof BinaryRef) {
                fBinaryRef = (BinaryRef)pFormattedValue;
            } else if (pFormattedValue instanceof String) {
                fBinaryRef = new BinaryRef((String)pFormattedValue);
            } else if (pFormattedValue instanceof WSBinaryRef) {
                fBinaryRef = new BinaryRef((WSBinaryRef)pFormattedValue);
            }
            // The listener is built by newImageLoadListener at the size from the metrics, and the
            // same size is passed to the loader.
            getImageLoader().loadImage(fBinaryRef, pAIM.brLoader, newImageLoadListener(null, SizeProperty.asPoint(pAIM.imageSize)), pAIM.imageSize);
        }
    }

    @Override
    protected ImageLoadListener newImageLoadListener(QueryRecord pQueryRecord2, Point pSize) {
        ImageViewLoadListener wAnswer = new ImageViewLoadListener(getImageView(), pSize);
        wAnswer.setImageBorderColor(fImageBorderColor);
        wAnswer.setImageBorderThickness(fImageBorderThickness);
        wAnswer.setImageMask(fImageMask);
        wAnswer.setImageNinePatchInsets(fImageNinePatchInsets);
        return wAnswer;
    }

    private void captureSignature() {

        // Runs when the capture activity saves. The bitmap is written to the pending-binaries path
        // for this property, wrapped in a BinaryRef resolved to that path, and queued as a pending
        // write through setValue.
        SignatureWatcher.OnSignatureCompleteListener wListener = new SignatureWatcher.OnSignatureCompleteListener() {
            @Override
            public void onSignatureSave(Bitmap pBitmap) {
                String wLocalPath = getPathForPendingLargeBinaries(getPropertyDef().getName());
                BitmapUtil.saveBitmapToLocal(pBitmap, wLocalPath);

                // wrap the locally saved signature in a BinaryRef so the image viewer can display it
                BinaryRef wBR = new BinaryRef(new WSBinaryRef());
                wBR.resolveWithPath(wLocalPath);
                // Clearing the loader's cache for this reference at the current image size keeps
                // an image already cached for the same path from being shown in place of the new
                // signature.
                getImageLoader().clearCache(wBR, fImageLoadMetrics.imageSize);

                setValue(wBR);
            }

            // Cancelling leaves the current value untouched.
            @Override
            public void onSignatureCancel() {

            }
        };

        // Capture area of 800 by 400, so the ratio sent is 400 / 800 = 0.5; the line colour is
        // opaque black.
        Point wCaptureBounds=new Point(800, 400);
        Integer wLineColor = Color.argb(255, 0, 0, 0);

        float wSizeRatio=(float)wCaptureBounds.y/(float)wCaptureBounds.x;

        Context wC = AndroidApplicationProvider.getInstance().getContext();
        // The listener is registered on the shared watcher before the activity starts, so it is in
        // place when the save callback fires.
        SignatureWatcher.getInstance().setOnSignatureCompleteListener(wListener);

        Intent wIntent = new Intent(wC, CaptureSignatureActivity.intentClass());
        wIntent.putExtra("SIGNATURE_SIZE_RATIO", wSizeRatio);
        wIntent.putExtra("SIGNATURE_MAX_SIZE", wCaptureBounds);
        wIntent.putExtra("SIGNATURE_LINE_COLOR", wLineColor);
        wC.startActivity(wIntent);
    }

    private String getPathForPendingLargeBinaries(String pPropertyName) {
        return EditorModelController.pathForPending(getEditorModel().getDialogHandle(), null, pPropertyName);
    }

    private void initClickListener(){
        // Nulling the cache makes the getter below build a listener that matches the current mode
        // instead of reusing the old one.
        fClickListener = null;
        // Order matters: signature capture wins only when the field is maintainable. A
        // non-maintainable signature field falls through, and because setIsSignature cleared
        // preview, it ends up not clickable.
        if (fIsSignature && fMaintainable) {
            getImageView().setOnClickListener(getOnSignatureListener());
        } else if (fPreviewOnTap || fMaintainable) {
            getImageView().setOnClickListener(getOnTapListener());
        } else {
            getImageView().setOnClickListener(null);
            // setOnClickListener(null) does not by itself make a view unclickable, so clickability
            // is turned off explicitly.
            getImageView().setClickable(false);
        }

    }

    private void promptMaintenanceAction() {
        // display a prompt so that user can choose how to acquire the image

        ArrayList<String> wMenuItems = new ArrayList<String>();
        // Take and import are always offered. Delete needs an existing value, and annotate also
        // needs annotation enabled; for example, an empty field with annotation on offers only the
        // first two.
        wMenuItems.add(TAKE_PHOTO);
        wMenuItems.add(IMPORT_IMAGE);
        if (getValue()!=null) {
            wMenuItems.add(DELETE_IMAGE);
            if (fAnnotate) {
                wMenuItems.add(ANNOTATE_IMAGE);
            }
        }
        String[] wOptions = wMenuItems.toArray(new String[0]);

        ImageChooser wIC = new ImageChooser(wOptions, (BinaryRef)getValue(), getEditorModel().getDialogHandle(), getEditorModel().getEditorRecord().getObjectId(), getPropertyName()) {
                private static final long serialVersionUID = 1L;
                @Override
                public void setImage(BinaryRef pBinaryRef) {
                    // Called with the captured or imported image, or with null after a delete; the
                    // pending value is set and the activity refreshed.
                    setPendingValue(pBinaryRef);
                    AndroidApplicationProvider.submitRefreshActivity();
                }
            };
        wIC.prompt();
    }


}
