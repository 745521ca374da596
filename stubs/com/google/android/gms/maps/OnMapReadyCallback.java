/* Stand-in for Google Maps Android API v2, OnMapReadyCallback: told when SupportMapFragment's GoogleMap is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap pMap);
}
