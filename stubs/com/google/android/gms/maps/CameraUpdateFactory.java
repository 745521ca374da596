/* Stand-in for Google Maps Android API v2, CameraUpdateFactory: builds CameraUpdates for a point or the centre of bounds; zoom and padding are not drawn, so not kept. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newLatLng(LatLng pLatLng) {
		return new CameraUpdate(pLatLng);
	}

	public static CameraUpdate newLatLngZoom(LatLng pLatLng, float pZoom) {
		return new CameraUpdate(pLatLng);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds pBounds, int pWidth, int pHeight, int pPadding) {
		return new CameraUpdate(pBounds.getCenter());
	}
}
