/*
 * An overlay item that can hold a start item, the marker's intrinsic height, and its own snippet.
 */
package com.eldato.android.maps;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;

public class MapOverlayItemWithDistance extends OverlayItem
{
	private MapOverlayItemWithDistance fStartItem;
	/**
	 * Null until setMarker is called.
	 */
	private Integer fMarkerHeight;
	private String fSnippet;
	
	public MapOverlayItemWithDistance(GeoPoint pGeoPoint, String pTitle)
	{
		// The empty snippet passed here is hidden, because getSnippet returns fSnippet, which is
		// null until setSnippet.
		super(pGeoPoint, pTitle, "");
		fMarkerHeight = null;
	}
	
	public Integer getMarkerHeight()
	{
		return fMarkerHeight;
	}
		
	public MapOverlayItemWithDistance getStartItem()
	{
		return fStartItem;
	}
	
	public void setStartItem(MapOverlayItemWithDistance p)
	{
		fStartItem = p;
	}
	
	@Override
	public void setMarker(Drawable pD)
	{
	    super.setMarker(pD);
	    fMarkerHeight = pD.getIntrinsicHeight();
	}
	
	@Override
	public String getSnippet()
	{
		return fSnippet;
	}	 
	 
	public void setSnippet(String p)
	{
		fSnippet = p;
	}	 

}
