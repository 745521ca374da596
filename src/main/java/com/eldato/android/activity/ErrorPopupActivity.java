/*
 * Shows an error as an alert dialog inside its own activity. newIntent builds an ErrorPopupSpec,
 * stores it in the static fHold registry under its id, and puts only that id into the intent.
 * onCreate reads the id back, takes the spec out of the registry and builds the dialog from it.
 * The intent targets the class from intentClass() and is built with the application-wide context.
 */
package com.eldato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.SparseArray;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.v2.activity.ErrorPopupActivityV2;

public class ErrorPopupActivity extends Activity {
	
	public static class ErrorPopupSpec {
		private static int fGlobalID = 0;
		private int id;
		public String title;
		public SpannableString contentSpannable;
		public String contentString;
		public Integer iconResourceId;
		
		public ErrorPopupSpec() {
			// Post-increment, so the first spec gets id 0 and each later one gets the next
			// integer.
			this.id = fGlobalID ++;
			this.title = "Error";
			this.contentSpannable = null;
			this.contentString = null;
			this.iconResourceId = null;
		}
		
		public int getId() {return id;}
	}
	
	// Constants
	private static String SPEC_ID = "ERROR_POPUP_ACTIVITY_SPEC";
	
	// Static registry of the popup specifications
	private static SparseArray<ErrorPopupSpec> fHold = new SparseArray<>();
	
	private static Class<? extends ErrorPopupActivity> intentClass() {
		return ErrorPopupActivityV2.class;
	}
	
	public static Intent newIntent(final String pTitle, final SpannableString pContentSpannable, final Integer pIconResourceId) {
		return newIntent(pTitle, pContentSpannable, null, pIconResourceId);
	}
	public static Intent newIntent(final String pTitle, final String pContentString, final Integer pIconResourceId) {
		return newIntent(pTitle, null, pContentString, pIconResourceId);
	}	
	/**
	 * Both public overloads end here, each passing null for the content form it does not use.
	 */
	private static Intent newIntent(final String pTitle, final SpannableString pContentSpannable, final String pContentString, final Integer pIconResourceId) {
		ErrorPopupSpec wSpec = new ErrorPopupSpec();
		wSpec.title = pTitle;
		wSpec.contentSpannable = pContentSpannable;
		wSpec.contentString = pContentString;
		wSpec.iconResourceId = pIconResourceId;
		Intent wIntent = new Intent(AndroidApplicationProvider.getInstance().getContext(), intentClass());
		
		// Save the spec before calling the intent
		ErrorPopupActivity.fHold.put(wSpec.getId(), wSpec);
		
		// Prepare the intent to call the popup
		wIntent.putExtra(SPEC_ID, wSpec.getId());					
		return wIntent;
	} // newIntent
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read intent parameters and remove them from the pile
		int wSpecId = getIntent().getIntExtra(SPEC_ID, 0);
		// Each spec is used once: its entry is set to null right after lookup. A second onCreate
		// with the same intent, such as after recreation, then finds null and finishes.
		final ErrorPopupSpec wSpec = ErrorPopupActivity.fHold.get(wSpecId);
		ErrorPopupActivity.fHold.put(wSpecId, null);
		if(wSpec == null) {
			finish();
			return;
		}
		
		// Not cancelable, so the dialog can only be closed with Continue, which also finishes the
		// activity.
		AlertDialog.Builder wAB = new AlertDialog.Builder(this)
			.setTitle(wSpec.title)
			.setCancelable(false)
			.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				 @Override
					public void onClick(final DialogInterface dialog, final int whichButton) {
						ErrorPopupActivity.this.finish();
					}
				});
		// We've got stuff from the intent
		if(wSpec.iconResourceId != null) wAB.setIcon(wSpec.iconResourceId);
		// When both content forms are set, the spannable wins; when neither is set, the dialog has
		// no message.
		if(wSpec.contentSpannable != null) {
			wAB.setMessage(wSpec.contentSpannable);
		} else if(wSpec.contentString != null) {
			wAB.setMessage(wSpec.contentString);
		}
		wAB.create().show();
	}

}
