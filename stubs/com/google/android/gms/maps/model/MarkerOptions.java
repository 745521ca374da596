/* Stand-in for Google Maps Android API v2, MarkerOptions: what GoogleMap.addMarker makes a Marker from. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
	LatLng fPosition;
	String fTitle;
	BitmapDescriptor fIcon;
	boolean fDraggable;

	public MarkerOptions position(LatLng pPosition) {
		fPosition = pPosition;
		return this;
	}

	public MarkerOptions title(String pTitle) {
		fTitle = pTitle;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor pIcon) {
		fIcon = pIcon;
		return this;
	}

	public MarkerOptions draggable(boolean pDraggable) {
		fDraggable = pDraggable;
		return this;
	}
}
