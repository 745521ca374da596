/*
 * Image view used as a button: it shows the image of a BinaryRef, loaded asynchronously at the
 * view's laid-out size, and forwards taps to its GUIButton unless it has been put in error.
 * setBinaryRef takes effect only while the view is active; otherwise the reference waits in
 * mBinaryRefHold until cvActivate applies it. onLayout records the size and calls reloadImage,
 * which starts a load only when forced or when the size differs from the last load. cvDeactivate
 * saves the current reference and clears the image of large views, and onResolveLargeBinary feeds
 * a resolved reference back through setBinaryRef.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.eldato.android.ViewIdFactory;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageViewLoadListener;
import com.eldato.cnf.gui.GUIButton;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIOnResolveLargeBinaryListener;
import com.eldato.soi.v02.connector.json.BinaryRef;

/**
 * Real button.
 */
public class RealButton extends ImageView implements IRealField, GUIOnResolveLargeBinaryListener
{
	/**
	 * Set by setInError and never cleared in this class; while true, taps do not click.
	 */
	private boolean mInError;
	private GUIButton mGUIButton;
	private BinaryRef mBinaryRef;
	/**
	 * Reference set while the view was inactive, or the one saved by cvDeactivate; cvActivate
	 * applies it.
	 */
	private BinaryRef mBinaryRefHold;
	private AsyncImageLoader mImageLoader;
	/**
	 * Starts true so the first layout with a reference loads; setBinaryRef sets it again to force
	 * a load even when the size is unchanged.
	 */
	private boolean mForceImageLoad = true;
	/**
	 * Size of the last load; -1,-1 means none yet, so any real layout size differs from it.
	 */
	private Point mLastResizeSize = new Point(-1, -1);
	/**
	 * Starts false, so a reference set before cvActivate is only held, not shown.
	 */
	private boolean mIsActive = false;

	// Fields
	private Point fLayoutSize = new Point(-1, -1);

	// ----------------------------------------------------------------------------------------------------------------

	@Override
	public GUIComponent getGUIComponent()
	{
		return mGUIButton;
	}

	// ----------------------------------------------------------------------------------------------------------------

	public GUIButton getGUIButton()
	{
		return mGUIButton;
	}

	public void setGUIButton(GUIButton pGUIButton)
	{
		mGUIButton = pGUIButton;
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
				// A null reference or one without a path clears the previous image rather than
				// leaving it on screen.
				setImageDrawable(null);
			}

			// Clear image loader cache
			mImageLoader.clearCache(pBinaryRef, mLastResizeSize);
			// The cache was cleared for the size of the last load; this flag makes reloadImage
			// load again even though the layout size has not changed.
			mForceImageLoad = true;

			// Reload image?
			if (fLayoutSize.x > 0 && fLayoutSize.y > 0)
			{
				// Loads at once only when a positive layout size is known; before the first
				// layout, onLayout does the load.
				reloadImage(fLayoutSize);
			}

			// Request relayout
			requestLayout();
		}
		else
		{
			// While inactive only the held reference changes; mBinaryRef and the shown image stay
			// as they are.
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
			// An area over 1048576 pixels clears the image: 1024x1024 equals the limit and keeps
			// it, while 1100x1000 = 1100000 clears it. mIsActive is still true here, so
			// setBinaryRef(null) really clears mBinaryRef, and cvActivate later restores the saved
			// reference.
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
		// Goes through setBinaryRef, so a reference resolved while inactive is only held.
		setBinaryRef(pBinaryRef);
	}

	// ----------------------------------------------------------------------------------------------------------------

	public RealButton(Context pContext, AsyncImageLoader pImageLoader)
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
		// mGUIButton must be set by the time a tap arrives.
		if (!mInError)
		{
			// Click
			mGUIButton.requestButtonClick();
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
		fLayoutSize.y = (bottom - top);

		// Reload image
		reloadImage(fLayoutSize);
	}

	// ----------------------------------------------------------------------------------------------------------------

	private void reloadImage(Point pSize)
	{
		// Reload image?
		if (mBinaryRef != null && (mForceImageLoad || pSize.x != mLastResizeSize.x || pSize.y != mLastResizeSize.y))
		{
			// Init
			mForceImageLoad = false;

			// Reload
			mLastResizeSize = new Point(pSize);
			// Reached with a non-null reference when a load is forced or the size has changed,
			// e.g. last load 200x100 and now 200x120. The last size was stored as a copy because
			// pSize is fLayoutSize itself, which onLayout changes in place.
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
					// Reads mBinaryRef when run, not when the runnable was created, so the current
					// reference is the one resolved; any exception is printed and dropped.
					getGUIButton().getViewDelegate().resolveLargeBinary(mBinaryRef, getGUIButton().component);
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
