/* Stand-in for Google Maps Android API v2, CameraUpdate: the camera target that moveCamera/animateCamera go to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
	final LatLng fTarget;

	CameraUpdate(LatLng pTarget) {
		fTarget = pTarget;
	}
}
