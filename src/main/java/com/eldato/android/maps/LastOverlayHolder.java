/*
 * A mutable slot shared between overlays, holding the last item whose balloon opened; it is null
 * until first set.
 */
package com.eldato.android.maps;

public class LastOverlayHolder
{
	private MapOverlayItemWithDistance fPrevSelection;
	
	public MapOverlayItemWithDistance getPreviousOverlay()
	{
		return fPrevSelection;
	}
	
	public void setPreviousOverlay(MapOverlayItemWithDistance pOI)
	{
		fPrevSelection = pOI;
	}

}
