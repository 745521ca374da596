/*
 * Static in-memory map from URL to decoded bitmap; the first request for a URL downloads and
 * decodes it. A failed download stores a marker string, so later requests for that URL return null
 * without fetching again. The key is the URL alone, so the size given on the first fetch decides
 * the bitmap that every later caller gets. Nothing in this class removes entries.
 */
package com.eldato.android.util;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.net.URL;
import java.util.Dictionary;
import java.util.Hashtable;

//
// Primitive cache of bitmaps.
//
// This is used as a holding area for data
// backed up by internet calls.
//
public class BitmapCache {

	private static Dictionary<String,Object> BITMAP_CACHE = new Hashtable<String,Object>();
	private static String NOT_FOUND_MARKER = "NOT_FOUND";
	
	public static Bitmap getBitmap(String pURL, Point pSize) {
		
		Object wValue = null;
		if(null != pURL)
		{
			String wKey = pURL;
			wValue = BITMAP_CACHE.get(wKey);
			if(null == wValue)
			{
				wValue = bitmapFromUrl(pURL,pSize);
				if(null != wValue)
				{
					BITMAP_CACHE.put(wKey, wValue);
				}
				else
				{
					BITMAP_CACHE.put(wKey, NOT_FOUND_MARKER);
				}
			}
		}
		// The marker is not a Bitmap, so a remembered failure and a null URL both return null.
		return (wValue instanceof Bitmap) ? ((Bitmap)wValue) : (null);
	}
	
	private static Bitmap bitmapFromUrl(String pURLString, Point pSize) {
		
		Bitmap wAnswer = null;
		
		try
		{
			wAnswer = BitmapUtil.decodeStream(new BitmapUtil.Streamable(new URL(pURLString)), pSize);
		}
		catch(Throwable wT)
		{
			wT.printStackTrace();
		}
		
		return wAnswer;
	}
}
