package com.eldato.android.maps;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

/**
 * Itemized overlay that opens an information balloon over an item when it is tapped. The balloon
 * is made once by createBalloonOverlayView and moved to each tapped item. onBalloonOpen runs
 * before the balloon gets the item's data; a tap on the balloon goes to onBalloonTap.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item>
{
	private MapView fMapView;
	private BalloonOverlayView<Item> fBalloonView;
	/**
	 * Height of the default marker, so the balloon's tip sits on the marker's top.
	 */
	private int fBalloonBottomOffset;

	public BalloonItemizedOverlay(Drawable pDefaultMarker, MapView pMapView)
	{
		super(pDefaultMarker);
		fMapView = pMapView;
		fBalloonBottomOffset = pDefaultMarker.getIntrinsicHeight();
	}

	public MapView getMapView()
	{
		return fMapView;
	}

	public int getBalloonBottomOffset()
	{
		return fBalloonBottomOffset;
	}

	/**
	 * Whether a tapped item is to be centred. The map view here has no camera to move, so it has no
	 * effect.
	 */
	public void setSnapToCenter(boolean pSnapToCenter)
	{
	}

	protected abstract BalloonOverlayView<Item> createBalloonOverlayView();

	protected void onBalloonOpen(int pIndex)
	{
	}

	protected boolean onBalloonTap(int pIndex, Item pItem)
	{
		return false;
	}

	/**
	 * Opens the balloon over the item at pIndex, as a tap on the item does.
	 */
	protected boolean onTap(final int pIndex)
	{
		final Item wItem = getItem(pIndex);
		if (fBalloonView == null)
		{
			fBalloonView = createBalloonOverlayView();
		}
		else
		{
			fMapView.removeView(fBalloonView);
		}
		onBalloonOpen(pIndex);
		fBalloonView.setData(wItem);
		fBalloonView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View pView)
			{
				onBalloonTap(pIndex, wItem);
			}
		});
		MapView.LayoutParams wParams = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT,
				wItem.getPoint(), 0, -fBalloonBottomOffset, MapView.LayoutParams.BOTTOM_CENTER);
		fMapView.addView(fBalloonView, wParams);
		fBalloonView.setVisibility(View.VISIBLE);
		return true;
	}
}
