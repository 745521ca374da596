/*
 * Shows a map balloon with a title and a snippet, and fills the snippet with distance and
 * drive-time results fetched in the background. setupView binds the two TextViews. setBalloonData
 * decides whether a fetch is needed, shows a gray "Calculating..." placeholder, bumps a request
 * counter and starts a FetchDistanceTask. The task builds CvGeoPoints for the start and
 * destination items off the main thread, calls MapUtil.getDistance, and on success logs the first
 * entry to the shared DistanceLog custom list. onPostExecute applies the result only if its id
 * still matches the counter, then rebuilds the snippet with the address, the start point and the
 * distance lines.
 */
package com.eldato.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eldato.android.library.v2.R;
import com.google.android.maps.OverlayItem;

import java.util.Arrays;

/**
 * A view representing a MapView marker information balloon with Distance calc capability.
 * <p>
 */
public class MapOverlayViewWithDistance<Item extends OverlayItem> extends BalloonOverlayView<Item> 
{
	private TextView cTitle;
	private TextView cSnippet;
	/**
	 * Request counter. Each task carries the value current at submission. For example, open A (id
	 * 1) then B (id 2): A's late result carries 1, does not equal 2, and is dropped.
	 */
	private int fDistanceResultId;

	/**
	 * Create a new balloon view for use in a BalloonItemizedOverlay
	 *
	 * @param pContext - The application's context.
	 * @param balloonBottomOffset - The offset of the pointer (the tip) of the balloon from the bottom edge of
	 *                              the background image.
	 */
	public MapOverlayViewWithDistance(Context pContext, int balloonBottomOffset)
	{
		super(pContext, balloonBottomOffset);
	}

    /**
     * @param pVisibility - The visibility of the view.
     * @see View#VISIBLE
     * @see View#INVISIBLE
     * @see View#GONE
     */
	@Override
	public void setVisibility(int pVisibility)
	{
		super.setVisibility(pVisibility);
	}

    /**
     * @param pMapOverlay - The Map Overlay
     * @param pParent - The parent view.
     */
	@Override
	protected void setBalloonData(Item pMapOverlay, ViewGroup pParent)
	{
		cTitle.setText(pMapOverlay.getTitle());
    	// Assumes every item is a MapOverlayItemWithDistance; any other type throws
    	// ClassCastException.
    	MapOverlayItemWithDistance wO = (MapOverlayItemWithDistance)pMapOverlay;
		// Dropped pins fetch even without a start item, so their address can be shown.
		if (isDistanceCalcRequired(wO)
		 || (wO instanceof MapDroppedPinOverlayItemWithDistance))
		{
			cSnippet.setVisibility(VISIBLE);
			SpannableStringBuilder wSSB = new SpannableStringBuilder();
			// The placeholder line names the tapped item's own title until the real start point
			// arrives.
			addFromSnippet(wSSB, wO.getTitle());
			addCalculatingSnippet(wSSB);
			cSnippet.setText(wSSB);			
			// Incremented before submitting, so the new task captures the new id and any earlier
			// task becomes stale.
			fDistanceResultId++;
			submitDistanceRequest(wO);
		}
		else
		{
			cSnippet.setVisibility(GONE);
		}			
	}

	/**
	 * Sets up the common elements of the view
	 *
	 * @param context - The application's context.
	 * @param parent - The parent of the view object
	 */
	@Override
	protected void setupView(Context context, ViewGroup parent)
	{
		// Set up the constant contents of the balloon.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to parent and returns parent, so the
		// lookups below search parent.
		View v = inflater.inflate(R.layout.map_balloon_overlay, parent);

		cTitle = (TextView) v.findViewById(R.id.balloon_item_title);
		cSnippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

	}
	
	private void addCalculatingSnippet(SpannableStringBuilder pSSB)
	{
		int wStart = pSSB.length();
		pSSB.append("\nCalculating...");
		// The span covers only the text just appended, from wStart to the new end.
		pSSB.setSpan(new ForegroundColorSpan(Color.GRAY), wStart, pSSB.length(), 0);
	}
	
	private void addDistanceSnippet(SpannableStringBuilder pSSB, MapUtil.GeoDistanceResult pGeoResult)
	{
		int wStart = pSSB.length();
		if (pGeoResult.exception != null)
		{
			// Concatenation embeds the exception's toString.
			pSSB.append("\nGeo coding exception: " + pGeoResult.exception);
		}
		else
		{
			// Only the first entry is shown, because each request sends a single destination.
			pSSB.append("\nDistance: " 
					  + pGeoResult.distanceEntries.get(0).getDistance() 
					  + ".   Drive time: " 
					  + pGeoResult.distanceEntries.get(0).getDuration()
					  + ".");
		}
		pSSB.setSpan(new ForegroundColorSpan(Color.BLUE), wStart, pSSB.length(), 0);
	}
	
	private void addDroppedPinAddressSnippet(SpannableStringBuilder pSSB, String pAddress)
	{
		// A null address becomes the text "null" through string concatenation.
		String wText = "Address: " + pAddress + "\n";
		int wStart = pSSB.length();
		pSSB.append(wText);
		pSSB.setSpan(new ForegroundColorSpan(Color.GRAY), wStart, pSSB.length(), 0);
	}
	
	private void addFromSnippet(SpannableStringBuilder pSSB, String pTitle)
	{
		// Trims the title; a null title throws NullPointerException.
		String wText = "From: " + pTitle.trim(); 
		int wStart = pSSB.length();
		pSSB.append(wText);
		pSSB.setSpan(new ForegroundColorSpan(Color.GRAY), wStart, pSSB.length(), 0);
	}
	
	private boolean isDistanceCalcRequired(MapOverlayItemWithDistance pItem)
	{
    	// Uses reference identity, so a start item that is the same object as the item means no
    	// distance.
    	return pItem.getStartItem() != null && (pItem != pItem.getStartItem());
	}
	
	/**
	 * Pairs the request id with the item so the id travels through the background task.
	 */
	private class FetchDistanceParms
	{
	  	public Integer id;
	  	public MapOverlayItemWithDistance item;
	  	FetchDistanceParms(Integer pId, MapOverlayItemWithDistance pItem)
	  	{
	  		id = pId;
	  		item = pItem;
	  	}
	}	
	
	private class FetchResult
	{
	  	public Integer id;
	  	MapUtil.GeoDistanceResult geoResult;
	  	FetchResult(Integer pId, MapUtil.GeoDistanceResult pResult)
	  	{
	  		id = pId;
	  		geoResult = pResult;
	  	}
	}	

	/**
	 * doInBackground runs on a worker thread; the onPostExecute override in submitDistanceRequest
	 * runs on the UI thread.
	 */
	private class FetchDistanceTask extends AsyncTask<FetchDistanceParms, Void, FetchResult>
	{
		@Override
		protected FetchResult doInBackground(FetchDistanceParms... pArgs)
		{
			FetchDistanceParms wParm = pArgs[0];
			
			CvGeoPoint wDestination = new CvGeoPoint(
					wParm.item.getPoint(), 
					wParm.item.getTitle(),
					wParm.item instanceof MapDroppedPinOverlayItemWithDistance);
			
			CvGeoPoint wSource;
			if (wParm.item.getStartItem() == null)
			{
				// With no start item (a dropped pin opened first), the source is the destination
				// itself.
				wSource = wDestination; 
			}
			else
			{
				wSource = new CvGeoPoint(
						wParm.item.getStartItem().getPoint(), 
						wParm.item.getStartItem().getTitle(),
						wParm.item.getStartItem() instanceof MapDroppedPinOverlayItemWithDistance);
			}
			MapUtil.GeoDistanceResult wResult = MapUtil.getDistance(wSource, Arrays.asList(wDestination));
			if (wResult.exception == null)
			{
				// Only successful results are appended to the custom log.
				DistanceLog.getInstance().addCustomLogEntry(wResult.distanceEntries.get(0));
			}
			return new FetchResult(wParm.id, wResult);
		}
	}	
	
	private void submitDistanceRequest(final MapOverlayItemWithDistance pOverlay)
	{
		FetchDistanceTask wTask = new FetchDistanceTask()
		{
			@Override
			protected void onPostExecute(FetchResult pResult)
			{
				// Ignore results of requests that have been superseded by a newer one.
				if (pResult.id.intValue() == fDistanceResultId)
				{
					SpannableStringBuilder wSSB = new SpannableStringBuilder();
					
					CvGeoPoint wSource_GP = pResult.geoResult.distanceEntries.get(0).getSource();
					CvGeoPoint wDest_GP = pResult.geoResult.distanceEntries.get(0).getDestination();
					// A dropped-pin destination gets its address line first.
					if (wDest_GP.getIsDroppedPin())
					{
						addDroppedPinAddressSnippet(wSSB, wDest_GP.getGeoAddress());
					}
					
					// Re-checks the overlay's start item at completion time, not at submission
					// time.
					if (isDistanceCalcRequired(pOverlay))
					{
						String wFromDesc = wSource_GP.getTitle();
						if (wSource_GP.getIsDroppedPin())
						{
							// A dropped-pin source appends its address in parentheses after the
							// title.
							wFromDesc += "  (" + wSource_GP.getGeoAddress() + ")";
						}
							
						addFromSnippet(wSSB, wFromDesc);
						addDistanceSnippet(wSSB, pResult.geoResult);
					}
					// Replaces the placeholder; if neither branch added text, the snippet is left
					// empty.
					cSnippet.setText(wSSB);
				}
			}
		};
		// Captures the counter's current value as this request's id.
		wTask.execute(new FetchDistanceParms(Integer.valueOf(fDistanceResultId), pOverlay));
	}
}
