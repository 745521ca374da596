/*
 * Prompts for a new password twice, and for the old password as well when the
 * INTENT_ID_PROMPT_OLD_PASSWORD extra is true (it defaults to false). The same flag picks where
 * Continue sends the values. With the flag set they go to
 * CvChangePasswordController.submitEnterPassword with the old password. Without it they go to
 * PasswordChallengeController.submitChallengeEnterPassword, and only the two new entries are sent.
 * Back and Cancel close the controller and finish.
 */
package com.eldato.android.activity;

import com.eldato.android.library.v2.R;
import com.eldato.android.view.controller.CvChangePasswordController;
import com.eldato.android.view.controller.PasswordChallengeController;
import com.eldato.gml.GMLViewBuilder;
import com.selnero.java.client.model.DataDictionary;

import java.util.HashMap;

public class ChallengeEnterPasswordActivity extends AbstractGmlActivity {
	public static final String INTENT_ID_PROMPT_OLD_PASSWORD = "INTENT_ID_PROMPT_OLD_PASSWORD";
	public static final String NAME_NEW_PASSWORD1 = "newPassword1";
	public static final String NAME_NEW_PASSWORD2 = "newPassword2";
	public static final String NAME_OLD_PASSWORD = "oldPassword";

	@Override
	protected HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs() {
		HashMap<String, GMLViewBuilder.GMLPropertySpec> wAnswer = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		// The old-password field exists only when the flag is set, which is why performContinue
		// guards its read of that field with the same check.
		if (shouldPromptOldPassword()) {
			addNewStringSpec(wAnswer, NAME_OLD_PASSWORD, "Old password", 40, DataDictionary.KEY_PASSWORD, true);
		}
		addNewStringSpec(wAnswer, NAME_NEW_PASSWORD1, "New password", 40, DataDictionary.KEY_PASSWORD, true);
		addNewStringSpec(wAnswer, NAME_NEW_PASSWORD2, "Re-type new password", 40, DataDictionary.KEY_PASSWORD, true);
		return wAnswer;
	}

	@Override
	public Runnable getBackRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				closeControllerAndFinish();
			}
		};
	}

	@Override
	protected int getGmlResourceId() {
		return R.raw.gml_challenge_enter_password;
	}

	@Override
	protected void performCancel() {
		closeControllerAndFinish();
	}

	@Override
	protected void performContinue() {
		disableAllUI();
		// This stays null when the old password is not prompted, and in that case it is never
		// sent.
		String wOldPassword = null;
		if (shouldPromptOldPassword()) {
			wOldPassword = (String) firstPropertyBindingForName(NAME_OLD_PASSWORD).getController().getValue();
		}

		String wNewPassword1 = (String) firstPropertyBindingForName(NAME_NEW_PASSWORD1).getController().getValue();
		// Both new-password entries are passed along exactly as typed, and the controller receives
		// the pair.
		String wNewPassword2 = (String) firstPropertyBindingForName(NAME_NEW_PASSWORD2).getController().getValue();

		if (shouldPromptOldPassword()) {
			getChangePasswordController().submitEnterPassword(wOldPassword, wNewPassword1, wNewPassword2, this);
		} else {
			getPasswordController().submitChallengeEnterPassword(wNewPassword1, wNewPassword2, this);
		}
	}

	/**
	 * The extra is read from the intent on every call, so the result stays the same for the
	 * activity's lifetime and both branches agree.
	 */
	protected boolean shouldPromptOldPassword() {
		return getIntent().getBooleanExtra(INTENT_ID_PROMPT_OLD_PASSWORD, false);
	}

	private PasswordChallengeController getPasswordController() {
		return (PasswordChallengeController)getUtil().getViewController();
	}

	/**
	 * Like getPasswordController, this casts the util's single view controller, so its actual type
	 * must match the flag.
	 */
	private CvChangePasswordController getChangePasswordController() {
		return (CvChangePasswordController)getUtil().getViewController();
	}

}
