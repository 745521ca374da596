/*
 * Downloads the launcher branding images for the login tenant into BrandingLauncherCache on a
 * background thread. The thread fetches the tenant's branding metrics and handles topLogoURL,
 * bottomLogoURL and backgroundURL in that order, each either downloaded or having its cached file
 * deleted. When the run is not cancelled, the session's launcher JSON is copied into preferences.
 * That makes BrandingDownloadActivity's comparison match on its next check. The requester is then
 * told the result through complete.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Handler;

import com.eldato.android.AbstractBrandingCache;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.BrandingLauncherCache;
import com.eldato.android.EldatoPreferences;
import com.selnero.java.client.Application;
import com.selnero.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

public class BrandingLauncherDownloadTask extends AbstractDownloadTask {

	/**
	 * Cleared at the start of each launcher run; BrandingLoginDownloadTask keeps a separate list
	 * of the same kind.
	 */
	static ArrayList<String> fSavedUrls = new ArrayList<String>();	//urls recorded before their download starts
	
	private boolean fSuccess;

	public BrandingLauncherDownloadTask(Activity pCurrentActivity, IDownloadRequester pDownloadRequester, Handler pHandler) {
		super(pCurrentActivity, pDownloadRequester, pHandler);
	}

	/**
	 * Also consults the login task's list, so a URL the login download recorded is not fetched
	 * again here.
	 */
	protected boolean alreadySaved(String pUrl){
		return fSavedUrls.indexOf(pUrl) > -1 || BrandingLoginDownloadTask.fSavedUrls.indexOf(pUrl) > -1;
	}

	@Override
	protected AbstractBrandingCache getBrandingCache() {
		return BrandingLauncherCache.getInstance();
	}
	
	@Override
	protected void initOutputStream() throws IOException {
		// The output file is named by getDocumentFileName, so each image sets the file name before
		// it is read.
		File wFile = BrandingLauncherCache.getInstance().fileFromName(Application.getInstance().getLoginTenant(), getDocumentFileName());
		setOutputStream(new FileOutputStream(wFile));
	}

	@Override
	protected Thread newDownloadThread() {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				fSavedUrls.clear();
				BrandingLauncherCache wBLC = BrandingLauncherCache.getInstance();
				fSuccess = false;
				// Cleared before the metrics are read so the run starts without stale cached data.
				BrandingLauncherCache.getInstance().resetCache();
				JSONObject wBrandingMetrics = wBLC.getBrandingMetrics(getTenantId());

				// With no metrics, the stored JSON is set to "" and all three images are deleted.
				// The run counts as successful.
				if(wBrandingMetrics == null){
					fSuccess = true; //just need to clear the branding pref, nothing's failed yet so complete will be successful at the end
					EldatoPreferences wCP = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity());
					wCP.setBrandingLauncherJSONString(getTenantId(), "");
					wBLC.deleteBrandingFile(getActivity(), getTenantId(), "topLogoURL");
					wBLC.deleteBrandingFile(getActivity(), getTenantId(), "bottomLogoURL");
					wBLC.deleteBrandingFile(getActivity(), getTenantId(), "backgroundURL");
				}else{
					if (!getCancelled()){
						try {
							String wKey = "topLogoURL";
							setDocumentFileName(wKey);
							String wUrl = wBrandingMetrics.optString(wKey);
							// A missing key, "none", or a URL already recorded in either list
							// deletes this slot's cached file instead of downloading.
							if (!wBrandingMetrics.has(wKey) || wUrl.equals("none") || alreadySaved(wUrl)) {
								wBLC.deleteBrandingFile(getActivity(), getTenantId(), getDocumentFileName());
							} else {
								// Recorded before the download so the later slots and the
								// launcher's alreadySaved see it even if the read fails.
								fSavedUrls.add(wUrl);
								setStatusMessage("Retrieving launcher logo (top)");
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
							if (!wBrandingMetrics.has(wKey) || wUrl.equals("none") || alreadySaved(wUrl)) {
								wBLC.deleteBrandingFile(getActivity(), getTenantId(), getDocumentFileName());
							} else {
								fSavedUrls.add(wUrl);
								setStatusMessage("Retrieving launcher logo (bottom)");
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
							// The background is also skipped when its value is "default"; has was
							// checked first, so getString finds the key.
							if (!wBrandingMetrics.has(wKey) || wUrl.equals("none") || wBrandingMetrics.getString(wKey).equals("default") || alreadySaved(wUrl)){
								wBLC.deleteBrandingFile(getActivity(), getTenantId(), getDocumentFileName());
							} else {
								fSavedUrls.add(wUrl);
								setStatusMessage("Retrieving launcher background");
								setDocumentURL(new URI(wUrl).toURL());
								readImageDocument();
							}
						} catch (Exception wE) {
							openExceptionDialog(wE);
						}
					}
						
					// Reached even if some images threw, as long as the task was not cancelled.
					if (!getCancelled()){
						fSuccess = true;
						EldatoPreferences wCP = EldatoPreferences.getInstance(AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity());
						String wJSONString = Application.getInstance().getBrandingLauncherJSONString(
								getTenantId(), Application.BrandingSource.session);
						// Storing the session JSON as the preference makes the next
						// isLauncherBrandingRequired comparison match; a null session value is
						// stored as "".
						wCP.setBrandingLauncherJSONString(getTenantId(), (wJSONString == null) ? "" : wJSONString);
						wBLC.resetCache();
					}
				}
				// A cancelled task never reports back, so the requester's state machine does not
				// advance.
				if(!getCancelled()){
					complete(fSuccess);
				}
			}
		});
	}
}
