/* Stand-in for Google Maps Android API v2, GoogleMap: keeps the markers, polylines, camera target, map type and listeners it is given; draws nothing. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng pPoint);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng pPoint);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker pMarker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker pMarker);

		void onMarkerDrag(Marker pMarker);

		void onMarkerDragEnd(Marker pMarker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker pMarker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker pMarker);

		View getInfoContents(Marker pMarker);
	}

	private final List<Marker> fMarkers = new ArrayList<Marker>();
	private final List<Polyline> fPolylines = new ArrayList<Polyline>();
	private LatLng fCameraTarget;
	private int fMapType = MAP_TYPE_NORMAL;
	private OnMapClickListener fMapClickListener;
	private OnMapLongClickListener fMapLongClickListener;
	private OnMarkerClickListener fMarkerClickListener;
	private OnMarkerDragListener fMarkerDragListener;
	private OnInfoWindowClickListener fInfoWindowClickListener;
	private InfoWindowAdapter fInfoWindowAdapter;

	GoogleMap() {
	}

	public Marker addMarker(MarkerOptions pOptions) {
		Marker wMarker = new Marker(pOptions, this);
		fMarkers.add(wMarker);
		return wMarker;
	}

	public Polyline addPolyline(PolylineOptions pOptions) {
		Polyline wPolyline = new Polyline(pOptions, fPolylines);
		fPolylines.add(wPolyline);
		return wPolyline;
	}

	public void clear() {
		fMarkers.clear();
		fPolylines.clear();
	}

	public void moveCamera(CameraUpdate pUpdate) {
		fCameraTarget = pUpdate.fTarget;
	}

	public void animateCamera(CameraUpdate pUpdate) {
		// The target changes at once here, while the real map moves the camera over an animation.
		moveCamera(pUpdate);
	}

	public int getMapType() {
		return fMapType;
	}

	public void setMapType(int pType) {
		fMapType = pType;
	}

	public void setMyLocationEnabled(boolean pEnabled) {
		// No location layer: there is nothing to draw it on.
	}

	public void setOnMapClickListener(OnMapClickListener pListener) {
		// Nothing calls this listener here, as no tap reaches the map; the real map calls it on
		// each tap.
		fMapClickListener = pListener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener pListener) {
		fMapLongClickListener = pListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener pListener) {
		fMarkerClickListener = pListener;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener pListener) {
		fMarkerDragListener = pListener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener pListener) {
		fInfoWindowClickListener = pListener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter pAdapter) {
		fInfoWindowAdapter = pAdapter;
	}

	/* Plain getters, so a caller without a screen can see the markers and play the user's part. */

	public List<Marker> getMarkers() {
		// The real GoogleMap has no such getter; this one returns the live list, which
		// Marker.remove also changes.
		return fMarkers;
	}

	public LatLng getCameraTarget() {
		return fCameraTarget;
	}

	public OnMapLongClickListener getOnMapLongClickListener() {
		return fMapLongClickListener;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return fMarkerClickListener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener() {
		return fInfoWindowClickListener;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return fInfoWindowAdapter;
	}
}
