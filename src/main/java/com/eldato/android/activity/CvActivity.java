/*
 * Base Activity that hands its lifecycle, back handling and dialog creation to a CvActivityUtil,
 * built lazily from the view controller context carried in the launching intent. onCreate applies
 * the theme before super.onCreate. It then finishes the activity at once if the helper cannot be
 * built or reports a crash-out. onResume passes the extended-resume flag to the helper, and a
 * subclass can turn that flag off. onDestroy lets a helper that was built mark itself destroyed
 * and dismiss its progress dialog.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndEditorViewController;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.view.ControlledViewListener;

public abstract class CvActivity extends Activity implements CvActivityI, ControlledViewListener {

	private CvActivityUtil fCvActivityUtil;
	private boolean fBackAllowed = true;
	/**
	 * Passed to CvActivityUtil.onResume on every resume. It is true by default, so the session and
	 * redirection checks run unless a subclass calls disableExtendedResumeBehavior.
	 */
	private boolean fExtendedResumeBehavior = true;

	/**
	 * Clears the process-wide primed flag in CvActivityUtil, so the next ensureSystemPrimed call
	 * creates a new provider.
	 */
	public static void destroyAll() {
		CvActivityUtil.destroy();
	}

	public Activity getActivity() {
		return this;
	}

	@Override
	public void onBackPressed() {
		// The helper runs the back runnables only on the first press. A null title from
		// getBackTitleString selects the path with no status display.
		getUtil().onBackPressed(
				getBackRunnable(),
				getBackRunnableUi(),
				getBackTitleString(),
				getBackStatusString()
		);
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {

		//the theme must be applied before super.onCreate and before setContentView.
		CvActivityUtil.applyTheme(this);
		super.onCreate(pSavedInstanceState);
		// if the OS is restoring this activity pSavedInstanceState will not be null, whereas normally when
		// onCreate() is invoked pSavedInstanceState is null. We want to know when this happens to help diagnose
		// a particular problem.
		if (pSavedInstanceState != null) {
			String wName = getClass().getName();
			if (EldatoPreferences.getInstance(this).getDiagnostics()) {
				Toast.makeText(this, "Activity being recreated: " + wName, Toast.LENGTH_LONG).show();
			}
			Log.d("eldato", "Activity state being recreated (" + wName + ")-------------------");
		}
		// getUtil returns null when building the helper threw, so the null test must come first. A
		// crash-out means the provider, application, controller handle or controller is missing.
		if ((getUtil() == null) || (getUtil().isCrashOut())) { // this enforces fail fast ...
			getActivity().finish(); // on penalty of death ...
		}
	}

	@Override
	public Dialog onCreateDialog(int pDialogId) {
		// Only the id of the latest alert issued by the helper yields a dialog; any other id gets
		// null.
		return getUtil().onCreateDialog(pDialogId);
	}

	@Override
	public void onControllerClosing() {
	}


	/**
	 * Built on first use. A failure is printed and leaves the field null, so each later call tries
	 * again and may also return null.
	 */
	public CvActivityUtil getUtil() {
		if (fCvActivityUtil == null) {
			try {
				fCvActivityUtil = new CvActivityUtil(this, AndControllerContext.retrieveContext(getIntent()));
			} catch (Throwable wT) {
				wT.printStackTrace();
			}
		}
		return fCvActivityUtil;
	}


	/**
	 * Window features must be requested before content is set. The helper's constructor calls
	 * this, and the helper is first built in onCreate.
	 */
	public void initProgressBar() {
		getActivity().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	/**
	 * super is not called, so nothing is written into the bundle for the OS to restore.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public void setProgressActivity(boolean pOn) {
		if (pOn) {
			getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_INDETERMINATE_ON);
		} else {
			getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_INDETERMINATE_OFF);
		}

	}

	/**
	 * Disable extended resume behavior, i.e. the session expiration and pending redirection
	 * checks performed in onResume.
	 */
	protected void disableExtendedResumeBehavior() {
		fExtendedResumeBehavior = false;
	}




	protected boolean getBackAllowed() {
		return fBackAllowed;
	}

	protected void setBackAllowed(boolean pBackAllowed) {
		fBackAllowed = pBackAllowed;
	}

	protected Runnable getBackRunnable() {
		return getUtil().getBackRunnable(this);
	}

	protected Runnable getBackRunnableUi() {
		return getUtil().getBackRunnableUi(this);
	}

	protected String getBackStatusString() {
		return "";
	}

	protected String getBackTitleString() {
		// Returning null makes the helper run the back work without a status display. A subclass
		// returns a title to get one, shown with getBackStatusString.
		return null;
	}

	protected Application getCvApplication() {
		return Application.getInstance();
	}

	protected AndroidApplicationProvider getAndroidApplicationProvider() {
		return AndroidApplicationProvider.getInstance();
	}

	protected AndEditorViewController getEditorViewController() {
		// The cast assumes the controller for this context is an editor controller. When no
		// controller is found, this returns null.
		return (AndEditorViewController) getUtil().getViewController();
	}

	@Override
	protected void onDestroy() {
		
		// super runs first. The helper is then marked destroyed, so later progress and alert
		// requests are skipped. If the helper was never built, nothing more happens.
		super.onDestroy();
		if (fCvActivityUtil != null) {
			fCvActivityUtil.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		getUtil().onResume(fExtendedResumeBehavior);
	}

}
