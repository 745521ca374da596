/*
 * Image view bound to a GUIImage model: it shows the image of a BinaryRef, loaded asynchronously,
 * and lets taps request an image pick unless the view is in error. Loading starts directly in
 * setBinaryRef whenever the view is active and the reference is non-null, at the last size
 * recorded by onLayout; onLayout itself never starts a load. While inactive, setBinaryRef only
 * stores the reference in mBinaryRefHold for cvActivate to apply. cvDeactivate saves the current
 * reference and clears the image of views larger than 1048576 pixels.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.eldato.android.ViewIdFactory;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageViewLoadListener;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIImage;
import com.eldato.cnf.gui.GUIOnResolveLargeBinaryListener;
import com.eldato.soi.v02.connector.json.BinaryRef;

/**
 * Real image
 */
public class RealImage extends ImageView implements IRealField, GUIOnResolveLargeBinaryListener
{
	/**
	 * Set by setInError and never cleared in this class; while true, taps start no pick.
	 */
	private boolean mInError;
	private GUIImage mGUIImage;
	private BinaryRef mBinaryRef;
	/**
	 * Reference set while inactive, or the one saved by cvDeactivate; cvActivate applies it.
	 */
	private BinaryRef mBinaryRefHold;
	private AsyncImageLoader mImageLoader;
	/**
	 * After the first load this is the same Point object as fLayoutSize, so it follows later
	 * layouts rather than keeping a snapshot. It is the size passed to clearCache.
	 */
	private Point mLastResizeSize = new Point(-1, -1);
	/**
	 * Starts false, so references set before cvActivate are only held.
	 */
	private boolean mIsActive = false;

	// Fields
	private Point fLayoutSize = new Point(-1, -1);

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUIImage;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public GUIImage getGUIImage()
	{
		return mGUIImage;
	}

	public void setGUIImage(GUIImage pGUIImage)
	{
		mGUIImage = pGUIImage;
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
			if (pBinaryRef != null && pBinaryRef.isLocal())
			{
				// Only local references have their cache entry at the last load size dropped
				// before the load below.
				mImageLoader.clearCache(pBinaryRef, mLastResizeSize);
			}

			// Request relayout
			requestLayout();
		}
		else
		{
			// While inactive, neither mBinaryRef nor the image changes.
			mBinaryRefHold = pBinaryRef;
		}

		// Runs only while the view is active. A null reference loads nothing and keeps the
		// last image unless the active path above cleared it.
		if (mIsActive && (pBinaryRef != null))
		{
			// Load image
			loadImage(pBinaryRef, fLayoutSize);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setImageDrawable(Drawable pDrawable)
	{
		// Set drawable
		super.setImageDrawable(pDrawable);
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
				// Compared by reference. mIsActive is already true, so this call shows and loads
				// the held reference.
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
			// 1024x1024 = 1048576 keeps its image, while 1100x1000 = 1100000 clears it. mIsActive
			// is still true here, so setBinaryRef(null) clears mBinaryRef and the display, and
			// cvActivate later restores the saved reference.
			if (wLayoutArea > 1048576)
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
		// Goes through setBinaryRef, so a reference resolved while inactive is only held, and one
		// arriving while active starts a new load.
		setBinaryRef(pBinaryRef);
	}

	// ----------------------------------------------------------------------------------------------------------------

	public RealImage(Context pContext, AsyncImageLoader pImageLoader)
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
		// mGUIImage must be set by the time a tap arrives.
		if (!mInError)
		{
			// Pick image
			mGUIImage.requestImagePick();
		}
	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setEnableTouch(boolean pEnabled)
	{

	}

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public void setFocusable()
	{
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
		// Only records the size. A load started before the first layout gets -1,-1, and a later
		// size change starts no new load.
		fLayoutSize.y = (bottom - top);
	}

	// ----------------------------------------------------------------------------------------------------------------

	private void loadImage(BinaryRef pBinaryRef, Point pSize)
	{
		// Keeps the passed Point itself, not a copy.
		mLastResizeSize = pSize;

		mImageLoader.setUsePlaceholderImage(AsyncImageLoader.PlaceHolderMode.placeholder);

		ImageViewLoadListener wLoader = new ImageViewLoadListener(this, pSize);
		wLoader.setPreScaleImage(false);

		// Each load gets a new resolve runnable and a listener that targets this view at the given
		// size, with pre-scaling turned off.
		mImageLoader.loadImage(pBinaryRef, newResolveBinaryRefRunnable(), wLoader, pSize);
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
					getGUIImage().getViewDelegate().resolveLargeBinary(mBinaryRef, getGUIImage().component);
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
