/*
 * List-based counterpart to CvActivity that hands back presses, dialog creation, resume and
 * destroy to a lazily built CvActivityUtil, made from the intent's controller context. onCreate
 * applies the theme before super.onCreate, then finishes at once when the helper cannot be built
 * or reports a crash-out. Unlike CvActivity, it always runs the extended resume checks. It also
 * reads the root menu definitions from the editor controller's dialog model.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.view.controller.AndControllerContext;
import com.eldato.android.view.controller.AndEditorViewController;
import com.eldato.soi.v02.connector.json.WSMenuDef;
import com.selnero.java.client.Application;
import com.selnero.java.client.controller.view.ControlledViewListener;

import java.util.ArrayList;
import java.util.List;

public abstract class CvListActivity extends ListActivity implements CvActivityI, ControlledViewListener {

	private CvActivityUtil fCvActivityUtil;
	
	/**
	 * Clears the shared primed flag, so the next ensureSystemPrimed call creates a new provider.
	 */
	public static void destroyAll() {
		CvActivityUtil.destroy();
	}
	
	public Activity getActivity() {
		return this;
	}
	
	@Override
	public void initProgressBar() {
		getActivity().requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	@Override
	public void onBackPressed() {
		// Only the first press runs the back work. A null title from getBackTitleString selects
		// the path with no status display.
		getUtil().onBackPressed(
				getBackRunnable(),
				getBackRunnableUi(),
				getBackTitleString(),
				getBackStatusString()
		);
	}


	@Override
	public void onCreate(Bundle pSavedInstanceState) {
		//the theme must be applied before super.onCreate and before setContentView.
		CvActivityUtil.applyTheme(this);
		super.onCreate(pSavedInstanceState);
		// getUtil returns null when building the helper threw, so the null test must come before
		// isCrashOut.
		if ((getUtil() == null) || (getUtil().isCrashOut())) { // this enforces fail fast ...
			getActivity().finish(); // on penalty of death ...
		}
	}
	
	@Override
	public Dialog onCreateDialog(int pDialogId) {
		// Only the latest alert id yields the stored dialog; any other id gets null.
		return getUtil().onCreateDialog(pDialogId);
	}

	@Override
	public void onControllerClosing() {
	}
	
	@Override
	public CvActivityUtil getUtil() {
		// Failures are logged. Null is returned and the next call tries again.
		if (fCvActivityUtil == null) {
			try {
			fCvActivityUtil = new CvActivityUtil(this, AndControllerContext.retrieveContext(getIntent()));
			} catch (Throwable wT) {
				Log.e("CvListActivity", "CvActivityUtil construction failed", wT);
			}
		}
		return fCvActivityUtil;
	}


	@Override
	public void setProgressActivity(boolean pOn) {
		if (pOn) {
			getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_INDETERMINATE_ON);
		} else {
			getActivity().getWindow().setFeatureInt(Window.FEATURE_INDETERMINATE_PROGRESS, Window.PROGRESS_INDETERMINATE_OFF);
		}
		
	}

	/**
	 * Method to get the AndroidApplicationProvider instance.
	 * @return the AndroidApplicationProvider instance
	 */
	protected AndroidApplicationProvider getAndroidApplicationProvider(){
		return AndroidApplicationProvider.getInstance();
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
		// Null makes the helper run the back work with no status display; a subclass returns a
		// title to get one.
		return null;
	}

	/**
	 * Method to get the CvApplication instance.
	 * @return the CvApplication instance
	 */
	protected Application getCvApplication() {
		return Application.getInstance();
	}

	protected AndEditorViewController getEditorViewController() {
		// The cast assumes an editor controller; when no controller is found, this returns null.
		return (AndEditorViewController) getUtil().getViewController();
	}
	
	/**
	 * Returns the children of the dialog model's menu definition, or a new empty list when there
	 * is none, so callers need no null check.
	 */
	protected List<WSMenuDef> getRootMenuDefs() {
		WSMenuDef wMD = getEditorViewController().getDialogModel().getMenuDef();
		return wMD == null ? (new ArrayList<WSMenuDef>()) : wMD.getMenuDefs();
	}
	
	@Override
	protected void onDestroy() {
		// super first, then a helper that was built is marked destroyed and its progress dialog
		// dismissed.
		super.onDestroy();
		if (fCvActivityUtil != null) {
			fCvActivityUtil.onDestroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The extended checks always run here: lost or expired session, destroyed dialog
		// controller, then pending redirection.
		getUtil().onResume(true);
	}


}
