/*
 * Downloads the login branding images for the login tenant into BrandingLoginCache on a background
 * thread. The thread reads the tenant's branding metrics and processes topLogoURL, bottomLogoURL
 * and backgroundURL in turn, downloading each one or deleting its cached file. If the run is not
 * cancelled, it then saves the session login JSON to preferences and reports the result to the
 * requester through complete. Its static URL list is also read by BrandingLauncherDownloadTask to
 * avoid fetching the same image twice.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Handler;

import com.eldato.android.AbstractBrandingCache;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.BrandingLoginCache;
import com.eldato.android.EldatoPreferences;
import com.selnero.java.client.Application;
import com.selnero.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

public class BrandingLoginDownloadTask extends AbstractDownloadTask {

	/**
	 * Filled during the login run and left in place afterwards. The launcher task checks it when
	 * it runs next.
	 */
	static ArrayList<String> fSavedUrls = new ArrayList<String>();	//urls recorded before their download starts
	
	private boolean fSuccess;

	public BrandingLoginDownloadTask(Activity pCurrentActivity, IDownloadRequester pDownloadRequester, Handler pHandler) {
		super(pCurrentActivity, pDownloadRequester, pHandler);
	}

	/**
	 * Only this task's own list is searched, unlike the launcher task, which searches both.
	 */
	protected boolean alreadySaved(String pUrl){
		return fSavedUrls.indexOf(pUrl) > -1;
	}
	
	@Override
	protected AbstractBrandingCache getBrandingCache() {
		return BrandingLoginCache.getInstance();
	}
	
	@Override
	protected void initOutputStream() throws IOException {
		// Builds the cache file from the current document file name, so each image key is set
		// before its read.
		File wFile = BrandingLoginCache.getInstance().fileFromName(Application.getInstance().getLoginTenant(), getDocumentFileName());
		setOutputStream(new FileOutputStream(wFile));
	}

	@Override
	protected Thread newDownloadThread() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				fSavedUrls.clear();
				BrandingLoginCache wBLC = BrandingLoginCache.getInstance();
				fSuccess = false;
				// The cache is reset before fetching metrics, and again after a successful run.
				BrandingLoginCache.getInstance().resetCache();
				JSONObject wBrandingMetrics = wBLC.getBrandingMetrics(getTenantId());

				// No metrics: clear the stored login JSON and delete all three images, then report
				// success.
				if(wBrandingMetrics == null){
					fSuccess = true; //just need to clear the branding pref, nothing's failed yet so complete will be successful at the end
					EldatoPreferences wCP = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity());
					wCP.setBrandingLoginJSONString(getTenantId(), "");
					wBLC.deleteBrandingFile(getActivity(), getTenantId(), "topLogoURL");
					wBLC.deleteBrandingFile(getActivity(), getTenantId(), "bottomLogoURL");
					wBLC.deleteBrandingFile(getActivity(), getTenantId(), "backgroundURL");
				}else{
					if (!getCancelled()){
						try {
							String wKey = "topLogoURL";
							setDocumentFileName(wKey);
							String wUrl = wBrandingMetrics.optString(wKey);
							// The top logo is skipped only when missing or "none"; otherwise its
							// URL is recorded and downloaded.
							if (!wBrandingMetrics.has(wKey) || wUrl.equals("none")) {
								wBLC.deleteBrandingFile(getActivity(), getTenantId(), getDocumentFileName());
							} else {
								fSavedUrls.add(wUrl);
								setStatusMessage("Retrieving login logo (top)");
								setDocumentURL(new URI(wUrl).toURL());
								readImageDocument();
							}
						} catch (Exception wE) {
							openExceptionDialog(wE);
						}
					}
						
					if (!getCancelled()){
						try {
							String wKey = "bottomLogoURL";
							setDocumentFileName(wKey);
							String wUrl = wBrandingMetrics.optString(wKey);
							// The bottom logo is also skipped when its URL was already recorded,
							// for example when it equals the top logo URL.
							if (!wBrandingMetrics.has(wKey) || wUrl.equals("none") || alreadySaved(wUrl)) {
								wBLC.deleteBrandingFile(getActivity(), getTenantId(), getDocumentFileName());
							} else {
								fSavedUrls.add(wUrl);
								setStatusMessage("Retrieving login logo (bottom)");
								setDocumentURL(new URI(wUrl).toURL());
								readImageDocument();
							}
						} catch (Exception wE) {
							openExceptionDialog(wE);
						}
					}
						
					if (!getCancelled()){
						try {
							String wKey = "backgroundURL";
							setDocumentFileName(wKey);
							String wUrl = wBrandingMetrics.optString(wKey);
							// The value "default" also causes the cached background to be deleted
							// rather than downloaded.
							if (!wBrandingMetrics.has(wKey) || wUrl.equals("none") || wBrandingMetrics.getString(wKey).equals("default")){
								wBLC.deleteBrandingFile(getActivity(), getTenantId(), getDocumentFileName());
							} else {
								fSavedUrls.add(wUrl);
								setStatusMessage("Retrieving login background");
								setDocumentURL(new URI(wUrl).toURL());
								readImageDocument();
							}
						} catch (Exception wE) {
							openExceptionDialog(wE);
						}
					}
						
					if (!getCancelled()){
						fSuccess = true;
						EldatoPreferences wCP = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity());
						String wJSONString = Application.getInstance().getBrandingLoginJSONString(
								getTenantId(), Application.BrandingSource.session);
						// Saving the session JSON lets isLoginBrandingRequired report no change
						// next time, as long as every image stays cached.
						wCP.setBrandingLoginJSONString(getTenantId(), (wJSONString == null) ? "" : wJSONString);
						wBLC.resetCache();
					}
				}
				// complete is skipped when cancelled, so BrandingDownloadActivity receives no
				// callback for that run.
				if(!getCancelled()){
					complete(fSuccess);
				}
			}
		});
	}
}
