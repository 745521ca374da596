/*
 * Image view bound to a GUISignatureCapture model: it shows the signature image of a BinaryRef,
 * loaded asynchronously at the laid-out size, and taps request a signature pick unless the view is
 * in error. setBinaryRef applies only while the view is active and otherwise parks the reference
 * for cvActivate. onLayout records the size and calls reloadImage, which loads only when forced or
 * when the size has changed. setEnableTouch gates onTouchEvent, and cvDeactivate saves the
 * reference and then clears the image of views larger than 524288 pixels.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.eldato.android.ViewIdFactory;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageViewLoadListener;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIOnResolveLargeBinaryListener;
import com.eldato.cnf.gui.GUISignatureCapture;
import com.eldato.soi.v02.connector.json.BinaryRef;

/**
 * Real signature capture
 */
public class RealSignatureCapture extends ImageView implements IRealField, GUIOnResolveLargeBinaryListener
{
	/**
	 * Set by setInError and never cleared in this class; while true, taps start no pick.
	 */
	private boolean mInError;
	private GUISignatureCapture mGUISignatureCapture;
	private BinaryRef mBinaryRef;
	/**
	 * Reference set while inactive, or the one saved by cvDeactivate; cvActivate applies it.
	 */
	private BinaryRef mBinaryRefHold;
	private AsyncImageLoader mImageLoader;
	/**
	 * Starts true so the first layout with a reference loads; setBinaryRef sets it again to force
	 * a load at an unchanged size.
	 */
	private boolean mForceImageLoad = true;
	/**
	 * Size of the last load; -1,-1 means none yet, so any real layout size differs from it.
	 */
	private Point mLastResizeSize = new Point(-1, -1);
	/**
	 * Starts true; when false, onTouchEvent consumes nothing.
	 */
	private boolean mTouchEnabled = true;
	/**
	 * Starts false, so a reference set before cvActivate is only held.
	 */
	private boolean mIsActive = false;

	// Fields
	private Point fLayoutSize = new Point(-1, -1);

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUISignatureCapture;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public GUISignatureCapture getGUISignature()
	{
		return mGUISignatureCapture;
	}

	public void setGUISignature(GUISignatureCapture pGUISignature)
	{
		mGUISignatureCapture = pGUISignature;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public void setInError()
	{
		mInError = true;

		// Set background color
		setBackgroundColor(Util.ERROR_COLOR_A);
	}

	// ----------------------------------------------------------------------------------------------------------------

	public BinaryRef getBinaryRef()
	{
		return mBinaryRef;
	}

	public void setBinaryRef(BinaryRef pBinaryRef)
	{
		if (mIsActive)
		{
			mBinaryRef = pBinaryRef;

			// Reset image
			if ((mBinaryRef == null) || (mBinaryRef.getPath() == null))
			{
				// A null reference or one without a path clears the previous image.
				setImageDrawable(null);
			}

			// Clear image loader cache
			mImageLoader.clearCache(pBinaryRef, mLastResizeSize);
			// The cache was cleared for the last load size; this flag makes reloadImage load again
			// even at the same layout size.
			mForceImageLoad = true;

			// Reload image?
			if (fLayoutSize.x > 0 && fLayoutSize.y > 0)
			{
				// Loads at once only when a positive layout size is known; before the first
				// layout, onLayout does it.
				reloadImage(fLayoutSize);
			}

			// Request relayout
			requestLayout();
		}
		else
		{
			// While inactive, only the held reference changes.
			mBinaryRefHold = pBinaryRef;
		}

	}

	// ----------------------------------------------------------------------------------------------------------------

	public void cvActivate()
	{
		if (!mIsActive)
		{
			mIsActive = true;

			// Set binary
			if (mBinaryRef != mBinaryRefHold)
			{
				// Compared by reference. mIsActive is already true, so this call takes the active
				// path and loads.
				setBinaryRef(mBinaryRefHold);
			}
		}
	}

	public void cvDeactivate()
	{
		if (mIsActive)
		{
			// Save binary
			mBinaryRefHold = mBinaryRef;

			// Clear if view is large
			int wLayoutArea = getWidth() * getHeight();
			// An area over 524288 pixels clears the image: 1024x512 equals the limit and keeps it,
			// while 800x700 = 560000 clears it. mIsActive is still true, so setBinaryRef(null)
			// clears mBinaryRef, and cvActivate later restores the saved reference.
			if (wLayoutArea > 524288)
			{
				setBinaryRef(null);
			}

			mIsActive = false;
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void onResolveLargeBinary(BinaryRef pBinaryRef)
	{
		// Goes through setBinaryRef, so a reference resolved while inactive is only held.
		setBinaryRef(pBinaryRef);
	}

	// ----------------------------------------------------------------------------------------------------------------

	public RealSignatureCapture(Context pContext, AsyncImageLoader pImageLoader)
	{
		super(pContext);

		// Image loader
		mImageLoader = pImageLoader;

		// Set id
		setId(ViewIdFactory.generateViewId());
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void onTap(MotionEvent pEvent)
	{
		// mGUISignatureCapture must be set by the time a tap arrives.
		if (!mInError)
		{
			// Pick signature
			mGUISignatureCapture.requestSignaturePick();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public boolean onTouchEvent(MotionEvent pEvent)
	{
		boolean wResult = false;

		if (mTouchEnabled)
		{
			// When touch is disabled the view returns false without calling super, so Android
			// delivers no further events of that gesture to it and the ImageView's own touch
			// handling does not run.
			wResult = super.onTouchEvent(pEvent);
		}

		return wResult;
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setEnableTouch(boolean pEnabled)
	{
		// Read by onTouchEvent on every event, so the change applies from the next touch.
		mTouchEnabled = pEnabled;
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setFocusable()
	{
		// Never focusable, whatever the model defines.
		setFocusable(false);
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Layout
		super.onLayout(changed, left, top, right, bottom);

		// Size of image
		fLayoutSize.x = (right - left);
		// Calling reloadImage on every layout only loads when forced or when width or height
		// changed.
		fLayoutSize.y = (bottom - top);

		// Reload image?
		reloadImage(fLayoutSize);
	}

	// ----------------------------------------------------------------------------------------------------------------

	private void reloadImage(Point pSize)
	{
		if (mBinaryRef != null && (mForceImageLoad || pSize.x != mLastResizeSize.x || pSize.y != mLastResizeSize.y))
		{
			// Init
			mForceImageLoad = false;

			// Reload
			mLastResizeSize = new Point(pSize);
			// Reached with a non-null reference when forced or resized, e.g. last load 300x150 and
			// now 320x150. The last size is stored as a copy because pSize is fLayoutSize, which
			// onLayout changes in place.
			mImageLoader.setUsePlaceholderImage(AsyncImageLoader.PlaceHolderMode.placeholder);
			ImageViewLoadListener wListener = new ImageViewLoadListener(this, pSize);
			wListener.setPreScaleImage(false);
			// Each load gets a new resolve runnable and a listener that targets this view at the
			// given size, with pre-scaling turned off.
			mImageLoader.loadImage(mBinaryRef, newResolveBinaryRefRunnable(), wListener, pSize);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	private Runnable newResolveBinaryRefRunnable()
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Reads mBinaryRef when run, so the current reference is the one resolved; any
					// exception is printed and dropped.
					getGUISignature().getViewDelegate().resolveLargeBinary(mBinaryRef, getGUISignature().component);
				}
				catch (Exception wExc)
				{
					wExc.printStackTrace();
				}
			}
		};
	};

	// ----------------------------------------------------------------------------------------------------------------

}
