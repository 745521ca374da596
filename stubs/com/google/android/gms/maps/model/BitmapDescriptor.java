/* Stand-in for Google Maps Android API v2, BitmapDescriptor: the image a marker is given (kept, not drawn). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
	final Bitmap fBitmap;
	final int fResourceId;

	BitmapDescriptor(Bitmap pBitmap, int pResourceId) {
		fBitmap = pBitmap;
		fResourceId = pResourceId;
	}
}
