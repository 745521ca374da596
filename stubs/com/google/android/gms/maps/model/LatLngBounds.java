/* Stand-in for Google Maps Android API v2, LatLngBounds: the smallest box holding the included points (longitude may cross 180). */
package com.google.android.gms.maps.model;

public final class LatLngBounds {
	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng pSouthwest, LatLng pNortheast) {
		southwest = pSouthwest;
		northeast = pNortheast;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * When the box crosses 180 (west > east) the centre is taken across it.
	 */
	public LatLng getCenter() {
		double wEast = northeast.longitude;
		if (southwest.longitude > wEast) {
			wEast += 360d;
		}
		return new LatLng((southwest.latitude + northeast.latitude) / 2d, (southwest.longitude + wEast) / 2d);
	}

	public static final class Builder {
		private double fSouth = Double.POSITIVE_INFINITY;
		private double fNorth = Double.NEGATIVE_INFINITY;
		private double fWest = Double.NaN;
		private double fEast = Double.NaN;

		/**
		 * A longitude outside the box widens it on whichever side (west or east) needs the shorter
		 * stretch.
		 */
		public Builder include(LatLng pPoint) {
			fSouth = Math.min(fSouth, pPoint.latitude);
			fNorth = Math.max(fNorth, pPoint.latitude);
			double wLng = pPoint.longitude;
			if (Double.isNaN(fWest)) {
				fWest = wLng;
				fEast = wLng;
			} else if (!contains(wLng)) {
				if (eastwards(wLng, fWest) < eastwards(fEast, wLng)) {
					fWest = wLng;
				} else {
					fEast = wLng;
				}
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(fWest)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(fSouth, fWest), new LatLng(fNorth, fEast));
		}

		private boolean contains(double pLng) {
			return fWest <= fEast ? (fWest <= pLng && pLng <= fEast) : (fWest <= pLng || pLng <= fEast);
		}

		/** Degrees travelled going east from pFrom to pTo. */
		private static double eastwards(double pFrom, double pTo) {
			return ((pTo - pFrom) % 360d + 360d) % 360d;
		}
	}
}
