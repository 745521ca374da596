/* Stand-in for Google Maps Android API v2, SupportMapFragment: a support-v4 Fragment holding one GoogleMap (no map renderer or Play services here); its view is an empty frame. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap fMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		return new FrameLayout(getActivity());
	}

	/**
	 * The map needs no loading here, so the callback runs at once on the calling (main) thread.
	 */
	public void getMapAsync(OnMapReadyCallback pCallback) {
		pCallback.onMapReady(fMap);
	}
}
