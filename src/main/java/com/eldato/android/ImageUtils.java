/*
 * Corrects a photo's orientation by reading the EXIF orientation tag of the JPEG at the given
 * path. When the tag calls for a quarter, half or three-quarter turn, a rotated copy of the bitmap
 * is returned; otherwise the source bitmap is returned unchanged.
 */
package com.eldato.android;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

/************************************************************************************************************
 *   Various utility methods for processing images
 ************************************************************************************************************/
public class ImageUtils {

    /**
     * Potentially rotate the supplied bitmap based on the exif information retrieved from the jpg file
     * path name.
     */
    @SuppressLint("NewApi")
    public static Bitmap rotateBitmap(Bitmap pSource, String imagePathName)
    {

        Bitmap returnValue = pSource;
        int wRotationAngle = 0;
        int wOrientation = 0;
        Matrix matrix = new Matrix();
        // If the EXIF data cannot be read, the orientation stays 0, no case below matches, and the
        // source bitmap is returned as is.
        try {
            // Retrieve exif data
            ExifInterface att = new ExifInterface(
                imagePathName);
            wOrientation = att.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.d("ImageUtils.rotateBitmap", "Unable to load EXIF data");
        }
        // Determine rotation angle
        switch (wOrientation) {
            // Only the three pure rotations are handled; normal, mirrored or transposed
            // orientations leave the angle at 0.
            case ExifInterface.ORIENTATION_ROTATE_90:
                wRotationAngle = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                wRotationAngle = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                wRotationAngle = 270;
                break;
        }
        // Rotate the image if needed
        if (wRotationAngle != 0) {
            matrix.postRotate(wRotationAngle);
            // Produces a new bitmap and leaves the source intact; with ROTATE_90 a 400x300 image
            // comes back 300x400.
            returnValue = Bitmap.createBitmap(pSource, 0, 0, pSource.getWidth(),
                      pSource.getHeight(), matrix, true);
        }
        return returnValue;
    }


}
