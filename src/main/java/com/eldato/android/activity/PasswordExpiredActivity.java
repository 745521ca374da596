/*
 * Asks a user whose password has expired for the existing and new password in a dialog, then
 * changes the password and opens a session. onCreate reads the user id from the intent, creates
 * the Handler and shows an empty prompt along with an information message. Continue runs
 * logonAndSavePreferences, which calls changePasswordAndCreateSessionDirectly. On success it
 * redirects to the home page and posts a runnable that saves credentials and finishes. On failure
 * it posts a runnable that rebuilds the dialog with the typed values, and Cancel finishes the
 * activity.
 */
package com.eldato.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldato.android.AndroidHelper;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.StyleUtils;
import com.eldato.android.v2.activity.PasswordExpiredActivityV2;
import com.eldato.soi.v02.connector.json.WSCreateSessionResult;
import com.selnero.java.client.Application;
import com.selnero.java.client.MobileDisplay;

public class PasswordExpiredActivity extends CvActivity implements CompoundButton.OnCheckedChangeListener {

	private EditText cOriginalPassword;
	private EditText cPassword;
	private CheckBox cShowOriginalPasswordCheckbox;
	private CheckBox cShowPasswordCheckbox;
	/**
	 * Created in onCreate, so runnables posted to it run on the main thread that created it.
	 */
	private Handler fHandler;
	private String fUserId;

	public static Class<?> intentClass() {
		return PasswordExpiredActivityV2.class;
	}

	@Override
	public void handleSessionNotFound() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton pButton, boolean pSelected) {
		// Checking a box shows plain text by removing the transformation; unchecking masks the
		// field again.
		if (pButton == cShowPasswordCheckbox) {
			if (pSelected) {
				cPassword.setTransformationMethod(null);
			} else {
				cPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		} else if (pButton == cShowOriginalPasswordCheckbox) {
			if (pSelected) {
				cOriginalPassword.setTransformationMethod(null);
			} else {
				cOriginalPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fUserId = getIntent().getExtras().getString("com.eldato.android.user");
		fHandler = new Handler();
		// The first prompt starts with empty fields and both passwords masked.
		promptUser("", false, "", false);
		AndroidHelper.displayInformation("Password expired",
				"Your password has expired.   To continue you must change your password by entering your existing password and your new password.");
	}

	@Override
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
	 * Sets the login credentials to the new password before calling the service, and uses the
	 * preferred tenant id. An exception result and a thrown error are handled alike: pFailUI is
	 * posted if non-null and the error is displayed. On success the home page redirect happens
	 * first, then pPassUI is posted if non-null.
	 */
	public void changePasswordAndCreateSessionDirectly(final String pUserId, final String pExistingPassword,
			final String pNewPassword, final Runnable pPassUI, final Runnable pFailUI) {
		final MobileDisplay wMD = Application.getInstance().getDisplayImpl();
		AndroidHelper.doWithStatus(new Runnable() {
			public void run() {
				Application.getInstance().setLoginCredentials(pUserId, pNewPassword);
				try {
					String wTenantId = Application.getInstance().getPreferredTenantId();
					WSCreateSessionResult wSessionResult = Application.getInstance().changePasswordAndCreateSessionDirectly(
							wTenantId, pUserId, pExistingPassword, pNewPassword);
					if (wSessionResult.isException()) {
						if (pFailUI != null) {
							fHandler.post(pFailUI);
						}
						wMD.displayError("Change Password Error", wSessionResult.getException());
					} else {
						getCvApplication().getApplicationProvider().redirectToHomePage();
						if (pPassUI != null) {
							fHandler.post(pPassUI);
						}
					}
				} catch (Throwable wThrowable) {
					if (pFailUI != null) {
						fHandler.post(pFailUI);
					}
					wMD.displayError("Change Password Error", wThrowable);
				}
			}
		}, "Change Password", "Wireless transfer...");
	}

	/**
	 * Each promptUser call builds new fields, so the typed text and checkbox states are read here
	 * first and carried into the new dialog.
	 */
	private void promptUserAgain() {
		promptUser(cOriginalPassword.getText().toString(), cShowOriginalPasswordCheckbox.isChecked(), cPassword
				.getText().toString(), cShowPasswordCheckbox.isChecked());
	}

	/**
	 * Every call creates new views and reassigns the fields, so onCheckedChanged compares against
	 * the latest dialog's checkboxes.
	 */
	private void promptUser(String pOriginalPassword, boolean pShowOriginal, String pNewPassword, boolean pShowNew) {
		LinearLayout wView = new LinearLayout(this);
		wView.setOrientation(LinearLayout.VERTICAL);

		TextView wOriginalPasswordLabel = new TextView(this);
		StyleUtils.styleLabel(wOriginalPasswordLabel, "Original password");
		cOriginalPassword = new EditText(this);
		cOriginalPassword.setText(pOriginalPassword);
		cShowOriginalPasswordCheckbox = new CheckBox(this);
		StyleUtils.styleCheckbox(cShowOriginalPasswordCheckbox, "Show original password");
		cShowOriginalPasswordCheckbox.setOnCheckedChangeListener(this);
		cShowOriginalPasswordCheckbox.setChecked(pShowOriginal);

		TextView wPasswordLabel = new TextView(this);
		StyleUtils.styleLabel(wPasswordLabel, "New password");
		cPassword = new EditText(this);
		cPassword.setText(pNewPassword);
		cShowPasswordCheckbox = new CheckBox(this);
		StyleUtils.styleCheckbox(cShowPasswordCheckbox, "Show new password");
		cShowPasswordCheckbox.setOnCheckedChangeListener(this);
		cShowPasswordCheckbox.setChecked(pShowNew);

		// setChecked(false) on a new, unchecked box fires no change callback, so masking must be
		// applied here. setChecked(true) did fire the listener and already removed the mask.
		if (!pShowOriginal) {
			cOriginalPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		cShowOriginalPasswordCheckbox.setOnCheckedChangeListener(this);

		if (!pShowNew) {
			cPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		cShowPasswordCheckbox.setOnCheckedChangeListener(this);

		// -1 and -2 are the LayoutParams values MATCH_PARENT for width and WRAP_CONTENT for
		// height.
		wView.addView(wOriginalPasswordLabel, -1, -2);
		wView.addView(cOriginalPassword, -1, -2);
		wView.addView(cShowOriginalPasswordCheckbox, -1, -2);

		wView.addView(wPasswordLabel, -1, -2);
		wView.addView(cPassword, -1, -2);
		wView.addView(cShowPasswordCheckbox, -1, -2);
		AlertDialog.Builder wAB = new AlertDialog.Builder(getActivity()).setTitle("Password Expired for: " + fUserId).setPositiveButton(
				"Continue", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						logonAndSavePreferences();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				getUtil().finish();
			}
		}).setView(wView);
		wAB.create().show();
	}

	private void logonAndSavePreferences() {
		final EldatoPreferences wCP = EldatoPreferences.getInstance(this);

		Runnable wPassR = new Runnable() {
			public void run() {
				// Saves the user id into credential slot 0 with a blank password, then closes the
				// activity.
				wCP.setCredentials(0, fUserId, "");
				getUtil().finish();
			}
		};

		Runnable wFailR = new Runnable() {
			public void run() {
				promptUserAgain();
			}
		};

		String wExistingPassword = cOriginalPassword.getText().toString();
		String wNewPassword = cPassword.getText().toString();
		changePasswordAndCreateSessionDirectly(fUserId, wExistingPassword, wNewPassword, wPassR, wFailR);
	}

}
