/*
 * Collects markers into a list, then exposes them to the base overlay through size and createItem
 * once finalizeAdds calls populate. The constructor clears both DistanceLog lists. When a balloon
 * opens, the item records the shared holder's previous selection as its start item and then
 * becomes the new previous selection. This lets the next balloon measure distance from the last
 * one opened. Balloon taps are forwarded to the TapHandlerI.
 */
package com.eldato.android.maps;

import android.graphics.drawable.Drawable;

import com.eldato.android.activity.TapHandlerI;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;

public class CvItemizedOverlay<Item extends MapOverlayItemWithDistance> extends BalloonItemizedOverlay<Item>
{
	private ArrayList<Item> fOverlays = new ArrayList<Item>();
	private TapHandlerI fTapHandler;
	private LastOverlayHolder fPrevSelection;
	/**
	 * Running minimums of the added points; they stay at Integer.MAX_VALUE until the first
	 * addOverlay.
	 */
	private int fMinLat = Integer.MAX_VALUE;
	private int fMinLon = Integer.MAX_VALUE;

	public CvItemizedOverlay(MapView pMapView, Drawable defaultMarker, TapHandlerI pTH,  LastOverlayHolder pOverlayHodler)
	{
		super(boundCenterBottom(defaultMarker), pMapView);
		fTapHandler = pTH;
		fPrevSelection = pOverlayHodler;
		setSnapToCenter(false);
		DistanceLog.getInstance().reset();
	}

	public static Drawable cvBoundCenterBottom(Drawable pDrawable)
	{
		return boundCenterBottom(pDrawable);
	}
	
	/**
	 * Must follow the last addOverlay, because populate reads items through size and createItem.
	 */
	public void finalizeAdds()
	{
		populate();
	}

	public void addOverlay(Item overlay)
	{
		fMinLat = Math.min(fMinLat, overlay.getPoint().getLatitudeE6());
		fMinLon = Math.min(fMinLon, overlay.getPoint().getLongitudeE6());
		fOverlays.add(overlay);
	}
	
	public GeoPoint getCenter()
	{
		// Adds half of the span reported by the base class to the tracked minimum.
		return new GeoPoint(fMinLat + getLatSpanE6() / 2, 
				fMinLon + getLonSpanE6() / 2);
	}
	
	public int size()
	{
		return fOverlays.size();
	}
	
	@Override
	protected BalloonOverlayView<Item> createBalloonOverlayView()
	{
		return new MapOverlayViewWithDistance<Item>(getMapView().getContext(), getBalloonBottomOffset());
	}

	@Override
	protected Item createItem(int i)
	{
		return fOverlays.get(i);
	}
	
	@Override
	protected void onBalloonOpen(int pIndex)
	{
		MapOverlayItemWithDistance wO = (MapOverlayItemWithDistance) getItem(pIndex);
	  	if (fPrevSelection != null)
      	{
	  		// May set null or the item itself; the view treats both as needing no distance.
	  		wO.setStartItem(fPrevSelection.getPreviousOverlay());
      	}
		if (fPrevSelection != null && fPrevSelection.getPreviousOverlay() != wO)
		{
			fPrevSelection.setPreviousOverlay(wO);
		}
	}
	
	@Override
	protected boolean onBalloonTap(int pIndex, Item pItem)
	{
		fTapHandler.onTap(pIndex, pItem);
		return true;
	}

}
