package com.eldato.android.maps;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.eldato.android.fragment.MapViewFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.Arrays;

/**
 * Works out, off the UI thread, the route from the previously selected point to a marker, and the
 * address of a dropped pin, then hands the result to the fragment's setDistanceResult with the
 * request number. Until then getPendingSnippet holds a "Calculating..." snippet; it is null when
 * there is nothing to work out (no previous point, or the same point, and not a dropped pin).
 */
public class MarkerDistanceCalculator
{
	private SpannableStringBuilder fPendingSnippet;

	public MarkerDistanceCalculator(final Marker pMarker, final CvGeoPoint pPreviousPoint, final boolean pIsDroppedPin,
			final int pRequestNo, final MapViewFragment pFragment)
	{
		final CvGeoPoint wDestination = new CvGeoPoint(pMarker.getPosition(), pMarker.getTitle(), pIsDroppedPin);
		final boolean wRouteRequired = pPreviousPoint != null
				&& (pPreviousPoint.getLatLng().latitude != wDestination.getLatLng().latitude
				 || pPreviousPoint.getLatLng().longitude != wDestination.getLatLng().longitude);
		if (wRouteRequired || pIsDroppedPin)
		{
			fPendingSnippet = new SpannableStringBuilder();
			if (wRouteRequired)
			{
				addSnippet(fPendingSnippet, "From: " + pPreviousPoint.getTitle(), Color.GRAY);
			}
			addSnippet(fPendingSnippet, "\nCalculating...", Color.GRAY);
			new AsyncTask<Void, Void, MapUtil.GeoRouteResult>()
			{
				@Override
				protected MapUtil.GeoRouteResult doInBackground(Void... pArgs)
				{
					MapUtil.lookupAddress(wDestination);
					// Each distance between two selected points goes to the custom log ("Selected distances").
					MapUtil.GeoDistanceResult wDistance = wRouteRequired ? MapUtil.getDistance(pPreviousPoint, Arrays.asList(wDestination)) : null;
					if (wDistance != null && wDistance.exception == null)
					{
						DistanceLog.getInstance().addCustomLogEntry(wDistance.distanceEntries.get(0));
					}
					return wRouteRequired ? MapUtil.getRoute(pPreviousPoint, wDestination) : new MapUtil.GeoRouteResult();
				}

				@Override
				protected void onPostExecute(MapUtil.GeoRouteResult pResult)
				{
					SpannableStringBuilder wSSB = new SpannableStringBuilder();
					if (pIsDroppedPin)
					{
						addSnippet(wSSB, "Address: " + wDestination.getGeoAddress() + "\n", Color.GRAY);
					}
					if (wRouteRequired)
					{
						String wFrom = pPreviousPoint.getTitle();
						if (pPreviousPoint.getIsDroppedPin() && pPreviousPoint.getGeoAddress() != null)
						{
							wFrom += "  (" + pPreviousPoint.getGeoAddress() + ")";
						}
						addSnippet(wSSB, "From: " + wFrom, Color.GRAY);
					}
					if (pResult.exception != null)
					{
						addSnippet(wSSB, "\nGeo coding exception: " + pResult.exception, Color.BLUE);
					}
					pFragment.setDistanceResult(pMarker, pRequestNo, wSSB, pResult);
				}
			}.execute();
		}
	}

	public SpannableStringBuilder getPendingSnippet()
	{
		return fPendingSnippet;
	}

	private static void addSnippet(SpannableStringBuilder pSSB, String pText, int pColor)
	{
		int wStart = pSSB.length();
		pSSB.append(pText);
		pSSB.setSpan(new ForegroundColorSpan(pColor), wStart, pSSB.length(), 0);
	}
}
