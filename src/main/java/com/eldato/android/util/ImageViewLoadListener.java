/*
 * Shows asynchronously loaded images in an ImageView: a placeholder while loading, the final
 * bitmap when done, and the loader's stub resource on failure. Placeholder and final bitmap both
 * go through newBitmapDrawable, which applies the mask, border and nine-patch insets set through
 * the setters. Those setters therefore only affect drawables built after they are called.
 */
package com.eldato.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.eldato.android.AndroidApplicationProvider;

public class ImageViewLoadListener implements ImageLoadListener {

	// PROPS //

	private boolean fPreScaleImage;
	private Handler fUIHandler;
	private Point fSize;

	private Integer fImageBorderColor;
	private Integer fImageBorderThickness;
	private String fImageMask;
	private BitmapUtil.NinePatchInsets fImageNinePatchInsets;

	private ImageView fImageView;

	// CONSTRUCTOR //

	public ImageViewLoadListener(ImageView pImageView, Point pSize) {

		fPreScaleImage = false;
		fImageView = pImageView;
		fSize = pSize;
	}

	// METHODS //

	public boolean getPreScaleImage() {

		return fPreScaleImage;
	}

	public void setPreScaleImage(boolean pPreScaleImage) {

		fPreScaleImage = pPreScaleImage;
	}

	private Handler getUIHandler() {

		if(null == fUIHandler)
		{
			// A Handler created this way binds to the calling thread's looper; on a thread without
			// one the constructor throws.
			fUIHandler = new Handler();
		}

		return fUIHandler;
	}

	@Override
	public Object getHolder() { return (fImageView); }

	public void imageIsLoadingAsync(Bitmap pPlaceholderBitmap) {

		if(null != pPlaceholderBitmap)
		{
			// A null placeholder leaves the current image in place.
			fImageView.setImageDrawable(newBitmapDrawable(pPlaceholderBitmap));
		}
	}

	public void imageLoaded(Bitmap pBitmap) {
		
		if(null==pBitmap)
		{
			// A null bitmap clears the view instead of showing the stub.
			fImageView.setImageDrawable(null);
			return;
		}

		fImageView.setImageDrawable(newBitmapDrawable(pBitmap));
	}

	public void imageLoadFailed() {

		fImageView.setImageResource(AsyncImageLoader.STUB_ID);
	}

	public void setImageBorderColor(Integer pColor) {

		fImageBorderColor = pColor;
	}

	public void setImageBorderThickness(Integer pThickness) {

		fImageBorderThickness = pThickness;
	}

	public void setImageMask(String pMask) {

		fImageMask = pMask;
	}

	public void setImageNinePatchInsets(BitmapUtil.NinePatchInsets pInsets) {

		fImageNinePatchInsets = pInsets;
	}

	@SuppressWarnings("deprecation")
	private Drawable newBitmapDrawable(Bitmap pBitmap) {

		final Resources wRes = AndroidApplicationProvider.getInstance().getContext().getResources();
		Drawable wAnswer = null;

		Bitmap wScaled = pBitmap;
		try
		{
			if(getPreScaleImage()) { }
			// If styling throws, the unstyled bitmap is used.
			wScaled = BitmapUtil.applyMaskAndBorder(wScaled,fImageMask,fImageBorderColor,fImageBorderThickness);
		}
		catch(Throwable wT)
		{
			wT.printStackTrace();
		}

		// Non-null insets produce a nine-patch drawable; otherwise the bitmap is wrapped as it is.
		wAnswer = (fImageNinePatchInsets != null) ? (BitmapUtil.createNinePathWithCapInsets(wRes, wScaled, fImageNinePatchInsets)) : (new BitmapDrawable(wRes,wScaled));

		return wAnswer;
	}

}
