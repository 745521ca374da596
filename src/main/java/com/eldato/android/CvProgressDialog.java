package com.eldato.android;

import android.app.Activity;
import android.app.ProgressDialog;

import com.eldato.soi.v02.connector.json.JSONCall;

/**
 * Progress dialog whose back button aborts the pending web service call when allowed.
 * 
 */
public class CvProgressDialog extends ProgressDialog {

	/** Record if request cancellation policy is allowed or not. */
	private boolean fIsCancelCommunicationsAllowed;

	/**
	 * Constructor.
	 */
	public CvProgressDialog(Activity pActivity) {
		super(pActivity);
		// The cancellation policy is read once, when the dialog is created.
		this.fIsCancelCommunicationsAllowed = CvFactory.getInstance().isCancelCommunicationsAllowed();
		this.setCanceledOnTouchOutside(false); // make sure this is set
	}

	@SuppressWarnings("boxing")
	@Override
	public void onBackPressed() {

		// Back dismisses the dialog only when cancelling is allowed and the pending call was
		// actually aborted; otherwise the key is ignored. With touch-outside disabled, this is the
		// only way to cancel.
		if (this.fIsCancelCommunicationsAllowed && JSONCall.abortWebServiceCall()) {
			super.onBackPressed();
		}
	}

}
