/* Stand-in for Google Maps Android API v1, GeoPoint: a point in microdegrees (degrees * 1E6). */
package com.google.android.maps;

public class GeoPoint {
	private final int fLatitudeE6;
	private final int fLongitudeE6;

	public GeoPoint(int pLatitudeE6, int pLongitudeE6) {
		fLatitudeE6 = pLatitudeE6;
		fLongitudeE6 = pLongitudeE6;
	}

	public int getLatitudeE6() {
		return fLatitudeE6;
	}

	public int getLongitudeE6() {
		return fLongitudeE6;
	}
}
