/* Stand-in for Google Maps Android API v2, PolylineOptions: what GoogleMap.addPolyline makes a Polyline from. */
package com.google.android.gms.maps.model;

public final class PolylineOptions {
	float fWidth;
	int fColor;
	float fZIndex;

	public PolylineOptions width(float pWidth) {
		fWidth = pWidth;
		return this;
	}

	public PolylineOptions color(int pColor) {
		fColor = pColor;
		return this;
	}

	public PolylineOptions zIndex(float pZIndex) {
		fZIndex = pZIndex;
		return this;
	}
}
