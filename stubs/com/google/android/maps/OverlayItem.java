/* Stand-in for Google Maps Android API v1, OverlayItem: a point with a title and snippet; its marker is not drawn, so not kept. */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	private final GeoPoint fPoint;
	private final String fTitle;
	private final String fSnippet;

	public OverlayItem(GeoPoint pPoint, String pTitle, String pSnippet) {
		fPoint = pPoint;
		fTitle = pTitle;
		fSnippet = pSnippet;
	}

	public GeoPoint getPoint() {
		return fPoint;
	}

	public String getTitle() {
		return fTitle;
	}

	public String getSnippet() {
		return fSnippet;
	}

	public void setMarker(Drawable pMarker) {
	}
}
