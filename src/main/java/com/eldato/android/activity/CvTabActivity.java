package com.eldato.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.view.controller.AndControllerContext;
import com.selnero.java.client.Application;

/**
 * <p>Eldato extension of {@link TabActivity} that integrates
 * all the Eldato specific functionality.</p>
 *
 */
public class CvTabActivity extends TabActivity implements CvActivityI {

    // -------------------------------------------------------------------------------------------

    /**
     * <p>Perform any last cleanup of static references.</p>
     */
    public static void destroyAll() {
        CvActivityUtil.destroy();
    }

    // -------------------------------------------------------------------------------------------

    /**
     * <p>Returns this activity.</p>
     */
    @Override
    public Activity getActivity() { return this; }

    /**
     * <p>Initialize the progress bar. This must be called BEFORE the
     * call to setContentView.</p>
     */
    @Override
    public void initProgressBar() {
        // requestWindowFeature throws if it is called after content has been added to the window,
        // which is why this must come before setContentView.
        getActivity().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    /**
    * <p>Eldato customizable hook to provide functionality when the end user presses the back key.</p>
    */
    @Override
    public void onBackPressed() {
        // Subclasses change back behavior by overriding the four hook methods below, not this
        // method.
        getUtil().onBackPressed(getBackRunnable(), getBackRunnableUi(), getBackTitleString(), getBackStatusString());
    }

    /**
     * <p>Perform the basic setup needed for all Eldato {@link TabActivity} implementations.</p>
     */
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        
        // We must apply the theme id based on the app for this object
        CvActivityUtil.applyTheme(this);
        
        // now call the super
        super.onCreate(pSavedInstanceState); 
        
        // confirm the utility and make sure that it's not crashed out
        if (getUtil() == null || getUtil().isCrashOut()) {
        	// finish() does not return early from this method. It only marks the activity to
        	// close.
        	getActivity().finish();
        }
    }

    /**
     * <p>Create and return a dialog that matches the integer ID passed in.</p>
     */
    @Override
    public Dialog onCreateDialog(int pDialogId) {
    	// The mapping from dialog id to dialog lives in the util.
    	return this.getUtil().onCreateDialog(pDialogId);
    }

    // -------------------------------------------------------------------------------------------

    /**
     * <p>Return the {@link CvActivityUtil} instance to use within this activity.</p>
     */
    @Override
    public CvActivityUtil getUtil() {
    	// The util is created lazily and cached. Any failure during construction is logged, and
    	// this returns null and the next call tries again. Callers must allow for null.
    	if(fCvActivityUtil == null) {
    		 try {
				 // The controller context is read from the intent that launched this activity.
				 fCvActivityUtil = new CvActivityUtil(this, AndControllerContext.retrieveContext(this.getIntent()));
				 
			} catch (Throwable e) {
				Log.e("CvTabActivity", "CvActivityUtil construction failed", e);
			}
    	}
    	return fCvActivityUtil;
    }

    /**
     * <p>Sets the progress bar indeterminate based on the parameter passed in.</p>
     */
    @Override
    public void setProgressActivity(boolean pOn) {
        // This only has a visible effect if initProgressBar requested the feature before the
        // content was set.
        if (pOn) {
            getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);
        }
        else {
            getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS,
                Window.PROGRESS_VISIBILITY_OFF);
        }
    }

    // -------------------------------------------------------------------------------------------

    /**
     * <p>Return the {@link java.lang.Runnable} to execute in the onBackPressed method.</p>
     *
     * <p>Subclasses can provide an implementation for this method if they wish to
     * handle stuff themselves.</p>
     */
    protected Runnable getBackRunnable() {
        return getUtil().getBackRunnable(this);
    }

    /**
     * <p>Return the UI {@link java.lang.Runnable} to execute in the onBackPressed method.</p>
     *
     * <p>Subclasses can provide an implementation for this method if they wish to
     * handle stuff themselves.</p>
     */
    protected Runnable getBackRunnableUi() {
        return getUtil().getBackRunnableUi(this);
    }

    /**
     * <p>Return the status string to display in the back confirmation dialog.</p>
     *
     * <p>Subclasses can provide an implementation for this method to control how this shows up.</p>
     *
     * @return ""
     */
    protected String getBackStatusString() {
        return "";
    }

    /**
     * <p>Return the title string to display in the back confirmation dialog.</p>
     *
     * <p>Subclasses can provide an implementation for this method to control how this shows up.</p>
     *
     * @return null
     */
    protected String getBackTitleString() {
        return null;
    }
    
    protected Application getCvApplication(){
    	return Application.getInstance();
    }
    
    protected AndroidApplicationProvider getAndroidApplicationProvider(){
        return AndroidApplicationProvider.getInstance();
    }
    
    @Override
    public void handleSessionNotFound() {
    	getUtil().finish();
    }

    // -------------------------------------------------------------------------------------------

    /**
     * <p>Perform the basic onDestroy functionality from {@link TabActivity} here.</p>
     */
    @Override
    protected void onDestroy() {
        // The platform teardown runs first, then the util's cleanup.
        super.onDestroy();
        if (fCvActivityUtil != null) {
            fCvActivityUtil.onDestroy();
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	getUtil().onResume(true);
    }

    // -------------------------------------------------------------------------------------------

    private CvActivityUtil fCvActivityUtil;

}
