/*
 * Shows a dialog of image options and acts on the one the user picks. Taking or importing a photo
 * hands this chooser, with its capture dimensions, to the application provider's upload activity.
 * Deleting removes a local file and reports a null image. Annotating opens the annotation activity
 * with this chooser set as its static target. Subclasses receive each outcome through setImage,
 * and the public fields carry the value, dialog handle, object id and property name to the
 * activities that receive the chooser.
 */
package com.eldato.android.field.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.activity.ImageAnnotaterActivity;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.soi.v02.connector.json.BinaryRef;
import com.eldato.soi.v02.connector.json.LocalFileUtil;
import com.eldato.soi.v02.connector.json.WSDialogHandle;

import java.io.File;
import java.io.Serializable;

public abstract class ImageChooser implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Option labels. The picked entry is matched by string equality, so an entry in the options
     * array that equals none of these does nothing when chosen.
     */
    final public static String TAKE_PHOTO = "Take Photo";
    final public static String IMPORT_IMAGE = "Import Image";
    final public static String DELETE_IMAGE = "Delete Image";
    final public static String ANNOTATE_IMAGE = "Annotate Image";

    public BinaryRef binaryRef;
    public WSDialogHandle dialogHandle;
    public String objectId;
    public String propertyName;

    private String[] fAvailableOptions;
    /**
     * Capture dimensions, 800 by 600 by default, forwarded to the upload activity;
     * setCaptureDimensions only affects choices made after it is called.
     */
    private int fLong=800;
    private int fShort=600;

    public ImageChooser(String[] pAvailableOptions, BinaryRef pBinaryRef, WSDialogHandle pDialogHandle, String pObjectId, String pPropertyName) {
        fAvailableOptions = pAvailableOptions;
        binaryRef = pBinaryRef;
        dialogHandle = pDialogHandle;
        objectId = pObjectId;
        propertyName = pPropertyName;
    }

    public void prompt() {
        promptMaintenanceAction();
    }

    public void setCaptureDimensions(int pLong, int pShort) {
        fLong=pLong;
        fShort=pShort;
    }

    private void promptMaintenanceAction() {

        Dialog wD = new AlertDialog.Builder(AndroidApplicationProvider.getInstance().getContext())
        .setTitle("Image Options")
        .setItems(fAvailableOptions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface pDialog, int pWhich)
            {

                String wMenuChoice = fAvailableOptions[pWhich];

                if (wMenuChoice.equals(TAKE_PHOTO) || wMenuChoice.equals(IMPORT_IMAGE) )
                {
                    AndroidApplicationProvider.getInstance().startFileUploadActivity(ImageChooser.this, wMenuChoice, fLong, fShort);
                }
                else if (wMenuChoice.equals(DELETE_IMAGE) )
                {
                    String wLocalPath = binaryRef.getPath();
                    File wToDelete = new File(wLocalPath);
                    // The file is removed only when the path is local and the file still exists;
                    // in either case the value is cleared and the activity refreshed.
                    if (LocalFileUtil.isLocalFile(wLocalPath) && wToDelete.exists()) {
                        wToDelete.delete();
                    }
                    ImageChooser.this.setImage(null);
                    AndroidApplicationProvider.submitRefreshActivity();
                }
                else if (wMenuChoice.equals(ANNOTATE_IMAGE) )
                {
                    Context wContext=AndroidApplicationProvider.getInstance().getContext();
                    Intent wIntent=new Intent(wContext, ImageAnnotaterActivity.intentClass());
                    AndControllerContext wCC=new AndControllerContext();
                    wIntent.putExtra("com.eldato.android.activity.VIEW_CONTROLLER_CONTEXT", wCC);
                    // The chooser is stored in the activity's static field before the activity
                    // starts, so the activity can reach it once launched.
                    ImageAnnotaterActivity.fImageChooser=ImageChooser.this;
                    wContext.startActivity(wIntent);
                }
            }
        })
        .create();
        wD.show();
    }

    /**
     * Receives the new image, or null after a delete.
     */
    public abstract void setImage(BinaryRef pBinaryRef);
}
