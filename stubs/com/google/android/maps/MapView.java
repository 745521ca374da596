/* Stand-in for Google Maps Android API v1, MapView: a plain ViewGroup (no map tiles here) that overlays and their balloons can sit on. */
package com.google.android.maps;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context pContext) {
		super(pContext);
	}

	/**
	 * A child's place on the map: a geo point and an offset from it. With no map drawn here, the
	 * child only takes the alignment as its gravity.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public LayoutParams(int pWidth, int pHeight, GeoPoint pPoint, int pX, int pY, int pAlignment) {
			super(pWidth, pHeight, pAlignment);
		}
	}
}
