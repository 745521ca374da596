/*
 * Callbacks an image loader uses to report a placeholder, a finished bitmap or a failure, and to
 * name the target holder.
 */
package com.eldato.android.util;

import android.graphics.Bitmap;

public interface ImageLoadListener {

	public void imageIsLoadingAsync(Bitmap pPlaceholderBitmap);

	public void imageLoaded(Bitmap pBitmap);

	public void imageLoadFailed();

	public Object getHolder();
}
