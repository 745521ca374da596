package com.eldato.android.maps;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * One route between two points: its distance and duration as display strings, and its path.
 */
public class RouteEntry
{
	private String fDistance;
	private String fDuration;
	private List<LatLng> fPoints;

	public RouteEntry(String pDistance, String pDuration, List<LatLng> pPoints)
	{
		fDistance = pDistance;
		fDuration = pDuration;
		fPoints = pPoints;
	}

	public String getDistance()
	{
		return fDistance;
	}

	public String getDuration()
	{
		return fDuration;
	}

	/**
	 * The points of the route's path, in order, for a map polyline.
	 */
	public List<LatLng> decode()
	{
		return fPoints;
	}
}
