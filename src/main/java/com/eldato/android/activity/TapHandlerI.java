package com.eldato.android.activity;

import com.google.android.maps.OverlayItem;

/**
 * Interface: TapHandlerI <br/>
 * Description:  This will handle a tap on an Overlay item.  Mainly used
 * when an overlay is appended with an on tap listener.
 * <br/>
 */
public interface TapHandlerI {

	/** Occurs when an overlay item has a tap gesture
	 * @param pIndex Index of the overlay item that has the tap
	 * @param pItem Item for the overlay that has the tap
	 */
	void onTap(int pIndex, OverlayItem pItem);
	
	/**
	 * Occurs when a balloon is open for an overlay item
	 * @param pIndex Index for the overlay item
	 */
	void onBalloonOpen(int pIndex);
}
