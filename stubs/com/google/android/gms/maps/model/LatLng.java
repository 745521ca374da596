/* Stand-in for Google Maps Android API v2, LatLng: a latitude/longitude pair in degrees. */
package com.google.android.gms.maps.model;

public final class LatLng {
	public final double latitude;
	public final double longitude;

	/**
	 * As on a map, the latitude is clamped to -90..90 and the longitude wrapped into -180..180.
	 */
	public LatLng(double pLatitude, double pLongitude) {
		latitude = Math.max(-90d, Math.min(90d, pLatitude));
		longitude = (pLongitude >= -180d && pLongitude < 180d) ? pLongitude : ((pLongitude - 180d) % 360d + 360d) % 360d - 180d;
	}
}
