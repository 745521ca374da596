/*
 * Caches one tenant's branding JSON in memory and resolves that tenant's branding files on device
 * storage. getBrandingMetrics is the hub. It clears the cache when the tenant id changes and picks
 * the session or preference source. It calls the subclass's retrieveBrandingJSON only when that
 * source differs from the one cached. The value, colour, presence and candidate-key helpers all
 * read through it. Subclasses supply the file name prefix, the candidate keys scanned by
 * viaTheFoodChain and the retrieval itself.
 */
package com.eldato.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.eldato.android.activity.DocumentFileActivity;
import com.eldato.android.util.BitmapUtil;
import com.selnero.java.client.Application;
import com.selnero.java.client.model.DataAnnotation;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.File;

public abstract class AbstractBrandingCache
{
	/**
	 * Source the cached JSON was fetched from; null means nothing is cached, so the next
	 * getBrandingMetrics call always retrieves.
	 */
	private Application.BrandingSource fCacheSource;
	private JSONObject  fCachedJson;
	/**
	 * Tenant whose branding is held; a call with any other id, or the first call, runs resetCache
	 * first.
	 */
	private String      fCurrentlyLoadedTenant;
	private boolean     fPreferenceOnly;
	
	public AbstractBrandingCache()           { }
	protected abstract String fileNamePrefix();
	protected abstract String[] getFoodChainCandidates();
	
	// This will cause getBrandingMetrics to return only preference values, never session values
	public boolean getPreferenceOnly()                      { return fPreferenceOnly; }
	public void    setPreferenceOnly(boolean pPreferenceOnly) { fPreferenceOnly = pPreferenceOnly; }

	public void deleteBrandingFile(Activity pActivity, String pTenantId, String pFileName)
	{
		File wFile = fileFromName(pTenantId, pFileName);
		if (wFile.exists()) { wFile.delete(); }
	}

	public JSONObject getBrandingMetrics(String pTenantId)
	{
		if (fCurrentlyLoadedTenant == null || !fCurrentlyLoadedTenant.equals(pTenantId))  { resetCache(); }
		fCurrentlyLoadedTenant = pTenantId;
		
		Application.BrandingSource wSource = Application.BrandingSource.preference;
		// Session branding wins whenever a session handle exists, unless preference-only mode is
		// on.
		if (!fPreferenceOnly && Application.getInstance().getSessionHandle() != null)  { wSource = Application.BrandingSource.session; }
		// The cache hit depends only on the source, because a tenant change already nulled
		// fCacheSource above. A null result is cached as well and is not retried until the source
		// or tenant changes or resetCache is called.
		if (wSource != fCacheSource)
		{
			fCachedJson = retrieveBrandingJSON(pTenantId, wSource);
			fCacheSource = wSource;
		}
		
		return fCachedJson;
	}

	abstract protected JSONObject retrieveBrandingJSON(String pTenantId, Application.BrandingSource pBrandingSource);

	/**
	 * A null retrieval counts as no branding.
	 */
	public boolean hasBranding(String pTenantId)   { return (getBrandingMetrics(pTenantId) != null); }
	/**
	 * The loaded tenant id is kept, so the same tenant is simply refetched on the next call
	 * because fCacheSource is null.
	 */
	public void resetCache()                                        { fCacheSource = null; fCachedJson = null; }
	
	///////////////////////////////////////////////////////////////////////////
	// Internal helpers
	///////////////////////////////////////////////////////////////////////////

	protected final Integer getBrandingMetricColorValue(Activity pActivity, String pTenantId, String pKey)
	{
		Integer wAnswer = null;
		// The stored value must be a String, otherwise this cast throws ClassCastException.
		String wValue = (String) getBrandingMetricValue(pTenantId, pKey);
		if (wValue != null)
			wAnswer = DataAnnotation.toColorNumber(wValue);
			
		return wAnswer;
	}
	
	protected final Object getBrandingMetricValue(String pTenantId, String pKey)
	{
		Object wAnswer = null;
		
		// The repeated calls after the first are cache hits for the same tenant and source. A
		// JSONException is printed and turns into a null answer.
		if (getBrandingMetrics(pTenantId) != null && getBrandingMetrics(pTenantId).has(pKey))
		{
			try { wAnswer = getBrandingMetrics(pTenantId).get(pKey); } catch (JSONException e) { e.printStackTrace(); }
		}
		
		return wAnswer;
	}

	protected final Drawable bitmapDrawableFromFile(Activity pActivity, String pTenantId, String pFileName, int pWidth, int pHeight)
	{
		Drawable wAnswer = null;
		
		File wFile = fileFromName(pTenantId, pFileName);
		try
		{
			if (wFile.exists())
			{
		        // Two-pass decode: the first pass with inJustDecodeBounds only fills in the image
		        // dimensions without allocating pixels, so the sample size can be chosen before
		        // the real decode.
		        BitmapFactory.Options wOptions = new BitmapFactory.Options();
		        wOptions.inJustDecodeBounds = true;
		        BitmapFactory.decodeFile(wFile.getPath(), wOptions);
		        
		        // We can reduce the size of the bitmap by specifying the
		        // desired width and height.  Create an artificially small bitmap
		        // so that retrieving from cache does not take up as much memory.
				wOptions.inSampleSize = BitmapUtil.calculateInSampleSize(wOptions, pWidth, pHeight);
		        wOptions.inJustDecodeBounds = false;

				Bitmap wB = BitmapFactory.decodeFile(wFile.getPath(), wOptions);
				wAnswer = new BitmapDrawable(wB);
			}
		}
		catch (Throwable wT) { wT.printStackTrace(); }
		
		// Null when the file is missing or anything is thrown, including an OutOfMemoryError
		// during decoding.
		return wAnswer;
	}
	
	/**
	 * Builds <cv file dir>/<tenant>/<prefix><name>; for example tenant "t1", prefix "logo_", name
	 * "a.png" gives .../t1/logo_a.png. The tenant directory is created as a side effect even for
	 * lookups and deletes, and a current activity must exist to resolve the root.
	 */
	public final File fileFromName(String pTenantId, String pFileName)
	{ 
		Activity wC = AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();
		File wRootLoc = DocumentFileActivity.getCvFileDirectory(wC);
		File wFile = new File(wRootLoc.getPath() + "/" + pTenantId);
		wFile.mkdirs();
		return new File(wFile.getPath() + "/" + fileNamePrefix() + pFileName);
	}
	
	/**
	 * Returns the first candidate key, in getFoodChainCandidates order, whose branding value
	 * equals pUrl, or null if none matches or values are absent.
	 */
	public String viaTheFoodChain(String pTenantId, String pUrl)
	{
		String wAnswer = null;
		
		for (String w : getFoodChainCandidates())
		{
			String wOtherUrl = (String) getBrandingMetricValue(pTenantId, w);
			if (wOtherUrl != null)
			{
				if (wOtherUrl.equals(pUrl))  { wAnswer = w; break; }
			}
		}
		
		return wAnswer;
	}
	
}
