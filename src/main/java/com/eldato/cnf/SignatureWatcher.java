package com.eldato.cnf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sizes the signature dialog and relays the signature result to a registered
 * listener.
 * 
 * 
 */
public class SignatureWatcher {

	/**
	 * Singleton Instance
	 */
	private static SignatureWatcher INSTANCE = new SignatureWatcher();

	/**
	 * A listener to notify when the values are set.
	 */
	private OnSignatureCompleteListener mCompleteListener;

	/**
	 * The height to width ratio of the signature area.
	 */
	private float mRatio;

	/**
	 * Private constructor.
	 */
	private SignatureWatcher() {

	};

	/**
	 * Return the singleton current instance.
	 */
	public static SignatureWatcher getInstance() {

		return INSTANCE;

	}

	/**
	 * Based upon the display size, assign the dialog size.
	 * 
	 * @param pDialog
	 *            The dialog to size.
	 */
	public void initDialogSize(Dialog pDialog) {

		WindowManager wWM = (WindowManager) pDialog.getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display wDisplay = wWM.getDefaultDisplay();

		Point wPoint = new Point();

		// The dialog is 95% of the display width, and its height is that width times mRatio. For
		// example, an 800 px display with ratio 0.5 gives 760 x 380.
		int wWidth = (int) (wDisplay.getWidth() * 0.95);

		int wHeight = (int) (wWidth * mRatio);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

		Window window = pDialog.getWindow();

		// Start from the window's current attributes so that only width and height change.
		lp.copyFrom(window.getAttributes());

		lp.width = wWidth;

		lp.height = wHeight;

		window.setAttributes(lp);

	}

	/**
	 * Based upon the display size, return the logical size.
	 * 
	 * @param pContext
	 *            the context for the requested display size.
	 * 
	 * @return The layout size.
	 */
	public Point getLayoutSize(Context pContext) {

		WindowManager wWM = (WindowManager) pContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display wDisplay = wWM.getDefaultDisplay();

		// Same sizing as initDialogSize; keep the two in step.
		int wWidth = (int) (wDisplay.getWidth() * 0.95);

		int wHeight = (int) (wWidth * mRatio);

		return new Point(wWidth, wHeight);

	}

	/**
	 * Assign the height to width ratio of the signature area.
	 * 
	 * @param pRatio
	 *            The ratio that the capture screen was given.
	 */
	public void setRatio(float pRatio) {

		mRatio = pRatio;

	}

	/**
	 * Assign the listener.
	 * 
	 * @param pListener
	 *            The listener.
	 */
	public void setOnSignatureCompleteListener(
			OnSignatureCompleteListener pListener) {

		// Only one listener is held, and setting a new one replaces it. Passing null makes
		// setSignature throw.
		mCompleteListener = pListener;

	}

	/**
	 * If the image is 'null', assume that the operation has been cancelled.
	 * Otherwise, move on to save the image.
	 */
	public void setSignature(Bitmap pBitmap) {

		// The listener must be set before any result arrives, whether the result is a save or a
		// cancel.
		if (mCompleteListener == null) {

			throw new RuntimeException("The completion listener must be set.");

		}

		// A null bitmap is treated as a cancel.
		if (pBitmap == null) {

			mCompleteListener.onSignatureCancel();

		} else {

			mCompleteListener.onSignatureSave(pBitmap);

		}

	}

	/**
	 * Class to hold the completion listener.
	 * 
	 * 
	 */
	public static abstract class OnSignatureCompleteListener {

		public abstract void onSignatureSave(Bitmap pImage);

		public abstract void onSignatureCancel();

	}

}
