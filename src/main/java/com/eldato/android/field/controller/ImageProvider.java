/*
 * Setters through which an image-showing controller is configured: annotation, border colour and
 * thickness, mask, nine-patch insets, preview on tap, size and signature mode.
 */
package com.eldato.android.field.controller;

import com.eldato.android.util.BitmapUtil;

/**
 * This interface represents a view in which image BLOBs can be represented/displayed.
 */
public interface ImageProvider {

    void setImageAnnotate(boolean pAnnotate);

    void setImageBorderColor(Integer pImageBorderColor);

    void setImageBorderThickness(Integer pImageBorderThickness);

    void setImageMask(String pImageMask);

    void setImageNinePatchInsets(BitmapUtil.NinePatchInsets pImageNinePatchInsets);

    void setImagePreviewOnClick(boolean pPreviewOnTap);

    void setImageSize(Integer[] pImageSize);

    void setIsSignature(boolean pIsSignature);

}
