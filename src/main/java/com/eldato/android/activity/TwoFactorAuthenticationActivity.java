/*
 * Asks for the answer to a two-factor challenge and then creates a session with it. onCreate reads
 * the user id, password and prompt from the launching intent, creates the Handler, and shows a
 * dialog with the prompt and an answer field. Continue passes the stored credentials and the typed
 * answer to changePasswordAndCreateSessionDirectly, which creates the session inside
 * AndroidHelper.doWithStatus. On success it redirects to the home page; on an exception result it
 * shows an error. Either way the activity then finishes, and Cancel finishes it straight away.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.AndroidHelper;
import com.eldato.android.StyleUtils;
import com.eldato.android.v2.activity.TwoFactorAuthenticationActivityV2;
import com.eldato.soi.v02.connector.json.WSCreateSessionResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.MobileDisplay;

/**
 * Class: TwoFactorAuthenticationActivity <br/>
 * Description : This class authenticates users with username/password/<br/>
 * challenge (two-factor authentication)<br/>
 * <br/>
 */
public class TwoFactorAuthenticationActivity extends CvActivity {

	/**
	 * Credentials from the first login screen, kept here because the dialog only collects the
	 * challenge answer and session creation needs all three.
	 */
	private String fUserId;
	private String fPassword;
	private String fPrompt;

	private EditText cChallengeAnswer;

	/**
	 * Created in onCreate before promptUser, so it exists before any result can post work to it.
	 */
	private Handler fHandler;

	public TwoFactorAuthenticationActivity() {
	}

	public static Class<?> intentClass() {
		return TwoFactorAuthenticationActivityV2.class;
	}

	@Override
	public void handleSessionNotFound() {
		// No login clicked
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Nothing to do here, no state exists at this point
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The launching intent must carry extras, since getString is called on the returned Bundle
		// directly.
		fUserId = getIntent().getExtras().getString("com.eldato.android.user");
		fPassword = getIntent().getExtras().getString("com.eldato.android.password");
		fPrompt = getIntent().getExtras().getString("com.eldato.android.prompt");

		fHandler = new Handler();

		promptUser();
	}

	/**
	 * Code to execute when Back Button selected
	 *
	 * @return Runnable to perform
	 */
	protected Runnable getBackRunnable() {
		Runnable wR = new Runnable() {
			public void run() {
				try {
					getUtil().getViewController().close();
				} catch (Throwable wThrowable) {
					AndroidHelper.displayError(wThrowable);
				}
			}
		};
		return wR;
	}

	/**
	 * Creates a session with the challenge answer directly through the application
	 */
	public void changePasswordAndCreateSessionDirectly(String pUserId, String pPassword,
            String pChallengeAnswer, final Runnable pPassUI, final Runnable pFailUI) {

		// Instance of display
		final MobileDisplay wMD = Application.getInstance().getDisplayImpl();
		final String wUserId = pUserId;
		final String wPassword = pPassword;
		final String wChallengeAnswer = pChallengeAnswer;

		Runnable wR = new Runnable() {
			public void run() {
				try {

					String wTenantId = Application.getInstance().getPreferredTenantId();
					// The session is created with the preferred tenant id plus the user id,
					// password and challenge answer captured above.
					WSCreateSessionResult wSessionResult = Application.getInstance()
							.createSessionWithChallengeDirectly(wTenantId, wUserId, wPassword, wChallengeAnswer);

					// An exception result posts the fail runnable and then the error message, both
					// through fHandler, so they run on the thread that created it in onCreate.
					if (wSessionResult.isException()) {
						// Pass Failure
						if (pFailUI != null)
							fHandler.post(pFailUI);

						final WSCreateSessionResult wFinalSessionResult = wSessionResult;

						// Display error
						Runnable wDisplayMessage = new Runnable() {

							public void run() {
								wMD.displayError("Authentication Error", wFinalSessionResult.getException());
							}
						};

						fHandler.post(wDisplayMessage);
					} else {

						// The redirect to the home page happens before the pass runnable finishes
						// this activity.
						getCvApplication().getApplicationProvider().redirectToHomePage();

						// Call pass
						if (pPassUI != null)
							fHandler.post(pPassUI);

					}
				} catch (Throwable wThrowable) {
					// Pass Failure
					if (pFailUI != null)
						fHandler.post(pFailUI);

					// Display error
					wMD.displayError("Authentication Error", wThrowable);
				}
			}
		};

		AndroidHelper.doWithStatus(wR, "Authenticating", "Wireless transfer...");
	}

	/**
	 * Ask the user for the answer to the challenge prompt
	 */
	private void promptUser() {

		LinearLayout wView = new LinearLayout(this);
		wView.setOrientation(LinearLayout.VERTICAL);

		TextView wChallengeAnswerLabel = new TextView(this);
		StyleUtils.styleLabel(wChallengeAnswerLabel, fPrompt);
		cChallengeAnswer = new EditText(this);

		wView.addView(wChallengeAnswerLabel, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		wView.addView(cChallengeAnswer, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Continue starts the logon; Cancel only finishes the activity and creates no session.
		AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity()).setTitle("Authentication question")
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						logonAndSavePreferences();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						getUtil().finish();
					}
				}).setView(wView);

		// Spin off dialog
		wAB.create().show();
	}

	/**
	 * Logon routine to key off after 1st screen where we login
	 */
	private void logonAndSavePreferences() {
		// The pass and fail runnables both just finish the activity; on failure the error message
		// is posted separately.
		Runnable wPassR = new Runnable() {
			public void run() {
				getUtil().finish();
			}
		};

		Runnable wFailR = new Runnable() {
			public void run() {
				getUtil().finish();
			}
		};
		
		// The answer is read when Continue is clicked, so it is whatever the field holds at that
		// moment.
		String wChallengeAnswer = cChallengeAnswer.getText().toString();

		changePasswordAndCreateSessionDirectly(fUserId, fPassword, wChallengeAnswer, wPassR, wFailR);
	}
}
