/* Stand-in for Google Maps Android API v1, MapView: a plain ViewGroup (no map tiles here) that overlays and their balloons can sit on. */
package com.google.android.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	public MapView(Context pContext) {
		super(pContext);
	}
}
