/*
 * Decides whether the tenant's login and launcher branding must be downloaded, and runs those
 * downloads in order before leaving the screen. Each check compares the branding JSON stored in
 * preferences with the session's copy, ignoring version path segments, and then asks the matching
 * cache whether every image is present. processState is a state machine that moves start, login,
 * launcher, finish. It is first called from onCreate, and complete(true) from a finished download
 * task calls it again.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.BrandingLauncherCache;
import com.eldato.android.BrandingLoginCache;
import com.eldato.android.v2.activity.BrandingDownloadActivityV2;
import com.selnero.java.client.Application;

public class BrandingDownloadActivity extends Activity implements IDownloadRequester {

	private static enum State {
		start, login, launcher, finish;
	}
	
	/**
	 * Returns the V2 subclass, not this class, as the class to start.
	 */
	public static Class<? extends BrandingDownloadActivity> intentClass() {
		return BrandingDownloadActivityV2.class;
	}

	public static boolean isBrandingDownloadRequired(Activity pActivity, String pTenantId) {
		return isLoginBrandingRequired(pActivity, pTenantId) || isLauncherBrandingRequired(pActivity, pTenantId);
	}

	/**
	 * Checks use the login tenant from Application, not pTenantId; pTenantId only selects which
	 * image cache is checked.
	 */
	public static boolean isLauncherBrandingRequired(Activity pActivity, String pTenantId) {
		boolean wAnswer = true;
		String wTenantId = Application.getInstance().getLoginTenant();
		String wFromPref = Application.getInstance().getBrandingLauncherJSONString(wTenantId, Application.BrandingSource.preference);
		String wFromSession = Application.getInstance().getBrandingLauncherJSONString(wTenantId, Application.BrandingSource.session);
		// A missing session string becomes "" so compareBrandingStrings can call replaceAll on it;
		// a missing preference string makes the comparison false.
		if(wFromSession == null){
			wFromSession = "";
		}

		wAnswer = !compareBrandingStrings(wFromSession, wFromPref);
		
		// Even when the JSON matches, any uncached image still forces a download.
		if(!wAnswer){
			if(!BrandingLauncherCache.getInstance().areAllImagesCached(pActivity, pTenantId)){
				wAnswer = true; //something wrong with one of the images don't trust the cache
			}else{
				wAnswer = false;
			}
		}
		return wAnswer;
	}

	/**
	 * Same test as isLauncherBrandingRequired, applied to the login JSON and BrandingLoginCache.
	 */
	public static boolean isLoginBrandingRequired(Activity pActivity, String pTenantId) {
		boolean wAnswer = true;
		String wTenantId = Application.getInstance().getLoginTenant();
		String wFromPref = Application.getInstance().getBrandingLoginJSONString(wTenantId, Application.BrandingSource.preference);
		String wFromSession = Application.getInstance().getBrandingLoginJSONString(wTenantId, Application.BrandingSource.session);
		if(wFromSession == null){
			wFromSession = "";
		}
		
		wAnswer = !compareBrandingStrings(wFromSession, wFromPref);
		
		if(!wAnswer){
			if(!BrandingLoginCache.getInstance().areAllImagesCached(pActivity, pTenantId)){
				wAnswer = true; //something wrong with one of the images don't trust the cache
			}else{
				wAnswer = false;
			}
		}
		
		return wAnswer;
	}

	
	/**
	 * Advanced only by processState; once it reaches finish, another call throws.
	 */
	private State fCurrentState = State.start;
	private Handler fHandler;
	private boolean fSuccess;
	/**
	 * Set when the login download starts; it later forces the launcher download and chooses
	 * branded mode over the home page at the end.
	 */
	private boolean fReturnToLogin;
	
	public BrandingDownloadActivity() {
		super();
	}

	@Override
	public void complete(boolean pSuccess) {
		// On failure the activity closes at once without advancing the state machine.
		if(pSuccess == false){
			fSuccess = false;
			finish();
		}else{
			processState();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumed true until a download task reports failure through complete.
		fSuccess = true;
		fHandler = new Handler();
		processState();
	}

	/*	This state machine orchestrates the login and launcher branding downloads.
	 *  
	 *  processState is called when the activity is started and again each time a
	 *  download task completes successfully; it advances to the next state and
	 *  starts the next download that is needed.
	 */
	protected void processState() {
		// wBusy stops later blocks from running in the same call while a task is in flight; that
		// task's complete(true) resumes from the state set here.
		boolean wBusy = false;
		Activity wCurrentActivity = AndroidApplicationProvider.getInstance().getCurrentActivity().getActivity();
		String wTenantId = Application.getInstance().getLoginTenant();

		if(fCurrentState == State.start){
			fCurrentState = State.login;
			if(isLoginBrandingRequired(wCurrentActivity, wTenantId))	{
				wBusy = true;
				fReturnToLogin = true;
				new BrandingLoginDownloadTask(this, this, fHandler).start();
			}
		}
		
		// Reached in the same call when no login download was needed, or on the next call after
		// the login task completes.
		if(fCurrentState == State.login && !wBusy){
			fCurrentState = State.launcher;
			// After a login download the launcher branding is always fetched again, even if the
			// launcher check alone would say it is current.
			if(	isLauncherBrandingRequired(wCurrentActivity, wTenantId) ||
					fReturnToLogin){			
				wBusy = true;
				new BrandingLauncherDownloadTask(this, this, fHandler).start();
			}
		}
		
		if(fCurrentState == State.launcher && !wBusy){
			fCurrentState = State.finish;
			// wBusy is set here so the finish check below does not throw on this legitimate
			// transition.
			wBusy = true;
			if(!fSuccess || !fReturnToLogin){
				AndroidApplicationProvider.getInstance().redirectToHomePage();
			}else {
				// success and returning to login: switch the current activity to branded mode
				if( wCurrentActivity instanceof Brandable){
					((Brandable) wCurrentActivity).setBrandedMode();
				}				
			}
			finish();
		}
		
		// Only reached if processState runs again after the machine has already finished.
		if(fCurrentState == State.finish && !wBusy){
			throw new RuntimeException("State machine violation in BrandingDownloadActivity");
		}
	}

	/**
	 * A null preference string means no stored branding, so the result is "differs" (false).
	 */
	private static boolean compareBrandingStrings(String pFromSession, String pFromPref){
		if(pFromPref == null){ 
			return false; 
		}else{
			//Strip the version path segment so it doesn't affect the comparison
			String wMinusSlot1 = pFromSession.replaceAll("/vs[0-9]{2,3}/", "/");
			String wMinusSlot2 = pFromPref.replaceAll("/vs[0-9]{2,3}/", "/");
			return wMinusSlot1.equals(wMinusSlot2);
		}
	}
	
}
