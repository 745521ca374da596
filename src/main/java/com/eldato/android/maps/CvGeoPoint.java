/*
 * Holds a map point as a LatLng, a title, a dropped-pin flag and an optional address, and converts
 * between LatLng degrees and the integer microdegree GeoPoint form. The address stays null until
 * setGeoAddress is called.
 */
package com.eldato.android.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.maps.GeoPoint;

public class CvGeoPoint
{
	private boolean fIsDroppedPin;
	private LatLng fLatLng;
	private String fGeoAddress;
	private String fTitle;
	
	public CvGeoPoint(GeoPoint pGeoPoint, String pTitle, boolean pIsDroppedPin)
	{
		this(toLatLng(pGeoPoint), pTitle, pIsDroppedPin);
	}
	
	public CvGeoPoint(LatLng pLatLng, String pTitle, boolean pIsDroppedPin)
	{
		fLatLng = pLatLng;
		fTitle = pTitle;
		fIsDroppedPin = pIsDroppedPin;
	}
	
	private static LatLng toLatLng(GeoPoint pGeoPoint)
	{
		// Divides the E6 integers by 1e6, so a latitudeE6 of 37422006 becomes 37.422006 degrees.
		return new LatLng(pGeoPoint.getLatitudeE6() / 1e6, pGeoPoint.getLongitudeE6() / 1e6);
	}
	
	private static GeoPoint toGeoPoint(LatLng pLatLng)
	{
		// Multiplies by 1e6 and truncates toward zero with intValue, so -122.0840575 becomes
		// -122084057.
		return new GeoPoint(Double.valueOf(pLatLng.latitude * 1e6).intValue(), 
				Double.valueOf(pLatLng.longitude * 1e6).intValue());
	}
	
	public String getGeoAddress()
	{
		return fGeoAddress;
	}
	
	public void setGeoAddress(String pGeoAddress)
	{
		fGeoAddress = pGeoAddress;
	}
	
	public GeoPoint getGeoPoint()
	{
		return toGeoPoint(fLatLng);
	}
	
	public LatLng getLatLng()
	{
		return fLatLng;
	}
	
	public boolean getIsDroppedPin()
	{
		return fIsDroppedPin;
	}
	
	public String getTitle()
	{
		return fTitle;
	}
}
