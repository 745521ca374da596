/* Stand-in for Google Maps Android API v2, Polyline: a line kept by a GoogleMap (the options and points it is given); drawn nowhere. */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final List<Polyline> fOwner;
	private final PolylineOptions fOptions;
	private List<LatLng> fPoints = new ArrayList<LatLng>();

	/** pOwner is the map's list of polylines, which remove() takes this one out of. */
	public Polyline(PolylineOptions pOptions, List<Polyline> pOwner) {
		fOwner = pOwner;
		fOptions = pOptions;
	}

	public void setPoints(List<LatLng> pPoints) {
		fPoints = new ArrayList<LatLng>(pPoints);
	}

	public void remove() {
		fOwner.remove(this);
	}
}
