/*
 * Caches launcher bitmaps as PNG files in a per-tenant directory. A lookup checks an in-memory
 * failure map first, then the file on disk, then downloads the image and writes a successful
 * download to disk. Failures are remembered only in memory, for as long as the process lives. Disk
 * hits are decoded again on every call, because no bitmap is kept in memory. The file name is the
 * URL-encoded URL.
 */
package com.eldato.android.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.CvLog;
import com.eldato.android.activity.DocumentFileActivity;
import com.selnero.java.client.Application;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Dictionary;
import java.util.Hashtable;

//
// Primitive cache of launcher bitmaps,
// kept on disk per tenant.
//
// This is used as a holding area for data
// backed up by internet calls.
//
public class LauncherBitmapCache {

	// CONST //

	private static final String LAUNCHER_DIR = "launchers";

	// STATIC PROPS //

	private static Dictionary<String,Object> FAILS = new Hashtable<String,Object>();
	private static String NOT_FOUND_MARKER = "NOT_FOUND";

	public static Bitmap getBitmap(String pURL, Point pSize) throws IOException {

		Object wValue = null;
		if(null != pURL)
		{
			String wKey = pURL;
			// A URL whose download failed is not retried, even if it later becomes reachable.
			wValue = FAILS.get(wKey);
			if(null == wValue)
			{
				wValue = getCachedBitmap(pURL,pSize);
				if(null == wValue)
				{
					wValue = bitmapFromUrl(pURL,pSize);
					if(null != wValue)
					{
						// If the file cannot be opened, FileNotFoundException propagates out of
						// getBitmap even though the download succeeded.
						putCachedBitmap(pURL, (Bitmap)wValue);
					}
					else
					{
						FAILS.put(wKey, NOT_FOUND_MARKER);
					}
				}
			}
		}
		return (wValue instanceof Bitmap) ? ((Bitmap)wValue) : (null);
	}

	private static Bitmap bitmapFromUrl(String pURLString, Point pSize) {

		Bitmap wAnswer = null;

		try
		{
			// Spaces are prepared only for the request; the raw string stays the key and the file
			// name.
			String pURLStringPrepped = UrlUtil.prepSpaces(pURLString);
			wAnswer = BitmapUtil.decodeStream(new BitmapUtil.Streamable(new URL(pURLStringPrepped)), pSize);
		}
		catch(Throwable wT)
		{
			CvLog.i("LauncherBitmapCache.bitmapFromUrl - Error loading URL: " + pURLString);
			wT.printStackTrace();
		}

		return wAnswer;
	}

	private static Bitmap getCachedBitmap(String pURL, Point pSize) throws IOException {

		Bitmap wAnswer = null;

		File wFile = fileFromName(pURL);
		if(wFile.exists())
		{
			try
			{
				// A cached file that fails to decode returns null, which leads to a fresh download
				// that overwrites it.
				wAnswer = BitmapUtil.decodeStream(new BitmapUtil.Streamable(wFile), pSize);
			}
			catch(Throwable wT)
			{
				CvLog.i("LauncherBitmapCache.getCachedBitmap - Error loading URL: " + wFile.getAbsolutePath());
				wT.printStackTrace();
			}
		}

		return wAnswer;
	}

	private static void putCachedBitmap(String pURL, Bitmap pBitmap) throws FileNotFoundException {

		File wFile = fileFromName(pURL);
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(wFile);
			// PNG is lossless, so Bitmap.compress ignores the quality value of 90.
			pBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
		}
		finally
		{
			if(out != null)
			{
				// Close errors are ignored.
				try { out.close(); } catch(Exception pE) { }
			}
		}
	}

	private static File fileFromName(String pURL) {

		// Needs a current activity and a logged-in tenant. The mkdirs call creates the tenant and
		// launcher directories when they are missing.
		Activity wC = AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();
		String wTenantId = Application.getInstance().getLoginTenant();
		File wRootLoc = DocumentFileActivity.getCvFileDirectory(wC);
		File wFile = new File(wRootLoc.getPath() + "/" + wTenantId + "/" + LAUNCHER_DIR);
		wFile.mkdirs();
		return new File(wFile.getPath() + "/" + URLEncoder.encode(pURL));
	}
}
