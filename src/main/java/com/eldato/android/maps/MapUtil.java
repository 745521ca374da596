package com.eldato.android.maps;

import android.location.Address;
import android.location.Geocoder;

import com.eldato.android.AndroidApplicationProvider;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Distances and routes between map points, worked out on the device: the distance is the
 * great-circle (straight-line) distance, the route the straight line between the two points.
 * No drive time can be known without a routing service, so it reads DRIVE_TIME_UNKNOWN.
 * Dropped pins get the address the platform geocoder finds for them. Call off the UI thread.
 */
public class MapUtil
{
	public static final String DRIVE_TIME_UNKNOWN = "unknown";
	/**
	 * Mean earth radius in metres.
	 */
	private static final double EARTH_RADIUS_M = 6371008.8;
	private static final double METRES_PER_MILE = 1609.344;

	/**
	 * One entry per destination, in the order given; exception is set instead when the work failed.
	 */
	public static class GeoDistanceResult
	{
		public Exception exception;
		public List<DistanceEntry> distanceEntries = new ArrayList<DistanceEntry>();
	}

	public static class GeoRouteResult
	{
		public Exception exception;
		public List<RouteEntry> routeEntries = new ArrayList<RouteEntry>();
	}

	/**
	 * Haversine distance in metres. One degree of latitude is about 111.2 km.
	 */
	public static double distanceMeters(LatLng pFrom, LatLng pTo)
	{
		double wDLat = Math.toRadians(pTo.latitude - pFrom.latitude);
		double wDLon = Math.toRadians(pTo.longitude - pFrom.longitude);
		double wA = Math.pow(Math.sin(wDLat / 2), 2)
				  + Math.cos(Math.toRadians(pFrom.latitude)) * Math.cos(Math.toRadians(pTo.latitude)) * Math.pow(Math.sin(wDLon / 2), 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(wA)));
	}

	/**
	 * In miles with one decimal, for example "12.3 mi".
	 */
	public static String formatDistance(double pMeters)
	{
		return String.format(Locale.US, "%.1f mi", pMeters / METRES_PER_MILE);
	}

	public static GeoDistanceResult getDistance(CvGeoPoint pSource, List<CvGeoPoint> pDestinations)
	{
		GeoDistanceResult wAnswer = new GeoDistanceResult();
		try
		{
			lookupAddress(pSource);
			for (CvGeoPoint wDestination : pDestinations)
			{
				lookupAddress(wDestination);
				String wDistance = formatDistance(distanceMeters(pSource.getLatLng(), wDestination.getLatLng()));
				wAnswer.distanceEntries.add(new DistanceEntry(pSource, wDestination, wDistance, DRIVE_TIME_UNKNOWN));
			}
		}
		catch (Exception wE)
		{
			wAnswer.exception = wE;
		}
		return wAnswer;
	}

	public static GeoRouteResult getRoute(CvGeoPoint pSource, CvGeoPoint pDestination)
	{
		GeoRouteResult wAnswer = new GeoRouteResult();
		try
		{
			String wDistance = formatDistance(distanceMeters(pSource.getLatLng(), pDestination.getLatLng()));
			wAnswer.routeEntries.add(new RouteEntry(wDistance, DRIVE_TIME_UNKNOWN,
					Arrays.asList(pSource.getLatLng(), pDestination.getLatLng())));
		}
		catch (Exception wE)
		{
			wAnswer.exception = wE;
		}
		return wAnswer;
	}

	/**
	 * Gives a dropped pin without an address the first address line the geocoder finds for it,
	 * or its coordinates when none is found.
	 */
	public static void lookupAddress(CvGeoPoint pPoint)
	{
		if (pPoint.getIsDroppedPin() && pPoint.getGeoAddress() == null)
		{
			LatLng wLL = pPoint.getLatLng();
			String wAddress = String.format(Locale.US, "%.6f, %.6f", wLL.latitude, wLL.longitude);
			try
			{
				List<Address> wL = new Geocoder(AndroidApplicationProvider.getInstance().getContext())
						.getFromLocation(wLL.latitude, wLL.longitude, 1);
				if (wL != null && wL.size() > 0 && wL.get(0).getMaxAddressLineIndex() >= 0)
				{
					wAddress = wL.get(0).getAddressLine(0);
				}
			}
			catch (Exception wE)
			{
				wE.printStackTrace();
			}
			pPoint.setGeoAddress(wAddress);
		}
	}
}
