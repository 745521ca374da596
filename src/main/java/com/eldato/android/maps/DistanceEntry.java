/*
 * An immutable record of one source-to-destination pair whose distance and duration are kept as
 * preformatted strings.
 */
package com.eldato.android.maps;

public class DistanceEntry
{
	private String fDistance;
	private String fDuration;
	private CvGeoPoint fSource;
	private CvGeoPoint fDestination;
	
	public DistanceEntry(CvGeoPoint pSource, CvGeoPoint pDestination, String pDistance, String pDuration)
	{
		fSource = pSource;
		fDestination = pDestination;
		fDistance = pDistance;
		fDuration = pDuration;
	}
	
	public CvGeoPoint getSource()
	{
		return fSource;
	}
	
	public CvGeoPoint getDestination()
	{
		return fDestination;
	}
	
	public String getDistance()
	{
		return fDistance;
	}
	
	public String getDuration()
	{
		return fDuration;
	}
}
