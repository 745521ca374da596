/*
 * Base FragmentActivity that hands back handling, dialog creation and resume work to a
 * CvActivityUtil. The util is created lazily from the controller context carried in the intent.
 * onCreate applies the theme before super and reports when the activity is being recreated. It
 * finishes the activity if no util can be made or the util reports a crash-out. Subclasses
 * customise back behaviour through the getBackRunnable and string hooks.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.CvLog;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndEditorViewController;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.view.ControlledViewListener;

public abstract class CvAbstractFragmentActivity extends FragmentActivity implements CvActivityI, ControlledViewListener {
    private CvActivityUtil fCvActivityUtil;
    private boolean fBackAllowed = true;
    private boolean fExtendedResumeBehavior = true;

    /**
     * Delegates to the static CvActivityUtil.destroy.
     */
    public static void destroyAll() {
        CvActivityUtil.destroy();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onBackPressed() {
        getUtil().onBackPressed(getBackRunnable(), getBackRunnableUi(), getBackTitleString(), getBackStatusString());
    }

    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before any views are
        // created.
        CvActivityUtil.applyTheme(this);
        super.onCreate(pSavedInstanceState);
        if (null != pSavedInstanceState) {
            String wName = this.getClass().getName();
            EldatoPreferences wPrefs = EldatoPreferences.getInstance(this);
            // The toast appears only when the diagnostics preference is on, but the log line is
            // always written.
            if (wPrefs.getDiagnostics()) {
                Toast.makeText(this, "Activity being recreated: " + wName, Toast.LENGTH_LONG).show();
            }
            Log.d("eldato", "Activity state being recreated (" + wName + ")-------------------");
        }
        // finish() does not stop execution, so a subclass onCreate still runs after this returns.
        if (getUtil() == null || getUtil().isCrashOut()) {
            getActivity().finish();
        }
    }

    @Override
    public Dialog onCreateDialog(int pDialogId) {
        return getUtil().onCreateDialog(pDialogId);
    }

    @Override
    public void onControllerClosing() {
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * The util is cached after the first successful creation. A failed attempt leaves the field
     * null, so every later call tries again.
     */
    public CvActivityUtil getUtil() {
        if (fCvActivityUtil == null) {
            try {
                CvLog.d("Creating CvActivityUtil");
                fCvActivityUtil = new CvActivityUtil(this, AndControllerContext.retrieveContext(getIntent()));
            } catch (Throwable e) {
                Log.e("eldato", "Creating CvActivityUtil failed", e);
                // a failed creation leaves the util null; callers check for that
            }
        }
        return fCvActivityUtil;
    }

    @Override
    public void initProgressBar() {
        // requestWindowFeature only takes effect before the content view is set, so this must be
        // called early.
        getActivity().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    }

    @Override
    public void setProgressActivity(boolean pOn) {
        if (pOn) {
            getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        } else {
            getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_VISIBILITY_OFF);
        }
    }

    /**
     * This only changes what onResume passes to the util, so it has to be called before onResume
     * runs.
     */
    protected void disableExtendedResumeBehavior() {
        fExtendedResumeBehavior = false;
        return;
    }

    protected boolean getBackAllowed() {
        return fBackAllowed;
    }

    protected void setBackAllowed(boolean backAllowed) {
        fBackAllowed = backAllowed;
    }

    protected Runnable getBackRunnable() {
        return getUtil().getBackRunnable(this);
    }

    protected Runnable getBackRunnableUi() {
        return getUtil().getBackRunnableUi(this);
    }

    /**
     * The default status is empty and the default title is null. Subclasses override both hooks to
     * change what is passed to onBackPressed.
     */
    protected String getBackStatusString() {
        return "";
    }

    protected String getBackTitleString() {
        return null;
    }

    protected Application getCvApplication() {
        return Application.getInstance();
    }

    protected AndroidApplicationProvider getAndroidApplicationProvider() {
        return AndroidApplicationProvider.getInstance();
    }

    /**
     * Casts the util's view controller, so this is only valid for screens driven by an
     * AndEditorViewController.
     */
    protected AndEditorViewController getEditorViewController() {
        return (AndEditorViewController) getUtil().getViewController();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getUtil().onResume(fExtendedResumeBehavior);
    }
}
