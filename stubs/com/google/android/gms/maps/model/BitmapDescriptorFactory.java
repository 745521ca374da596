/* Stand-in for Google Maps Android API v2, BitmapDescriptorFactory: wraps a bitmap or a drawable resource id as a BitmapDescriptor. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap pBitmap) {
		return new BitmapDescriptor(pBitmap, 0);
	}

	public static BitmapDescriptor fromResource(int pResourceId) {
		return new BitmapDescriptor(null, pResourceId);
	}
}
