/*
 * A marker subtype with no extra state; instanceof checks use it to mark dropped pins.
 */
package com.eldato.android.maps;

import com.google.android.maps.GeoPoint;

public class MapDroppedPinOverlayItemWithDistance extends MapOverlayItemWithDistance
{

	public MapDroppedPinOverlayItemWithDistance(GeoPoint pGeoPoint, String pTitle)
	{
		super(pGeoPoint, pTitle);
		
	}

}
