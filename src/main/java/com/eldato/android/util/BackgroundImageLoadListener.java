/*
 * Styles a loaded bitmap with mask and border settings and installs it as a view's background,
 * either as a nine-patch or as a plain bitmap drawable. Border colour, thickness, mask and
 * nine-patch insets are read from the CascadingGML at construction, and the insets can be replaced
 * afterwards through the setter. A failed load sets the loader's stub resource as the background.
 * The placeholder callback does nothing, and the holder reported to the loader is the view itself.
 */
package com.eldato.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.gml.CascadingGML;
import com.selnero.java.client.model.DataAnnotation;

public class BackgroundImageLoadListener implements ImageLoadListener {

	private Resources fRes;
	private View fView;
	private Integer fImageBorderColor;
	private Integer fImageBorderThickness;
	private String fImageMask;
	private BitmapUtil.NinePatchInsets fImageNinePatchInsets;

	public BackgroundImageLoadListener(Resources pRes, View pView, CascadingGML pGML)
	{
		fRes = pRes ;

		fView = pView;

		// An attribute that the GML leaves unset stays null and is handed on to applyMaskAndBorder
		// as null.
		fImageBorderColor     = (pGML.imageBorderColor     == null) ? (null) : (DataAnnotation.toColorNumber(pGML.imageBorderColor.getValue()));
		fImageBorderThickness = (pGML.imageBorderThickness == null) ? (null) : (pGML.imageBorderThickness.asPixels());
		fImageMask            = (pGML.imageMask            != null)    ? (pGML.imageMask.getValue())                 : (null);
		fImageNinePatchInsets = pGML.backgroundNinePatchInsets;

	}

	public void setImageNinePatchInsets(BitmapUtil.NinePatchInsets pInsets)
	{
		fImageNinePatchInsets = pInsets;
	}

	@SuppressWarnings("deprecation")
	public void imageLoaded(Bitmap pBitmap) {

		Bitmap wScaled = pBitmap;
		try
		{
			// If styling throws, wScaled still holds the original bitmap, so the unstyled image is
			// used.
			wScaled = BitmapUtil.applyMaskAndBorder(wScaled,fImageMask,fImageBorderColor,fImageBorderThickness);
		}
		catch(Throwable wT)
		{
			wT.printStackTrace();
		}

		// Resources come from the application context held by AndroidApplicationProvider.
		final Resources wRes = AndroidApplicationProvider.getInstance().getContext().getResources();
		Drawable wDrawable   = null;
		// Non-null insets produce a nine-patch drawable built by BitmapUtil; otherwise the bitmap
		// is wrapped as it is.
		if(fImageNinePatchInsets != null) wDrawable = BitmapUtil.createNinePathWithCapInsets(wRes,wScaled,fImageNinePatchInsets);
		else wDrawable = new BitmapDrawable(wRes,wScaled);
		UiUtil.setBackgroundDrawable(fView,wDrawable);

	}

	public void imageLoadFailed() {

		fView.setBackgroundResource(AsyncImageLoader.STUB_ID);

	}

	/**
	 * The background stays unchanged until the load completes or fails.
	 */
	public void imageIsLoadingAsync(Bitmap pPlaceholderBitmap) { }

	public Object getHolder() { return (fView); }
}
