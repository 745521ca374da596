/* Stand-in for Google Maps Android API v2, Marker: a marker kept by a GoogleMap; showing its info window asks the map's InfoWindowAdapter for the window, as the map does. */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap fMap;
	private final LatLng fPosition;
	private final String fTitle;
	private String fSnippet;

	public Marker(MarkerOptions pOptions, GoogleMap pMap) {
		fMap = pMap;
		fPosition = pOptions.fPosition;
		fTitle = pOptions.fTitle;
	}

	public LatLng getPosition() {
		return fPosition;
	}

	public String getTitle() {
		return fTitle;
	}

	public void setSnippet(String pSnippet) {
		fSnippet = pSnippet;
	}

	/**
	 * As on the map, the adapter is asked for its own window first and for the contents only when it
	 * gives none. The view is not shown anywhere.
	 */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter wAdapter = fMap.getInfoWindowAdapter();
		if (wAdapter != null && wAdapter.getInfoWindow(this) == null) {
			wAdapter.getInfoContents(this);
		}
	}

	public void hideInfoWindow() {
		// No window is drawn, so there is none to take down.
	}

	public void remove() {
		fMap.getMarkers().remove(this);
	}
}
