/*
 * Asks for an email address as the answer to a password challenge, using one string field of up to
 * 400 characters. Continue disables the UI and passes the typed value, with this activity, to the
 * PasswordChallengeController. Back and Cancel both close the controller and finish the activity.
 */
package com.eldato.android.activity;

import com.eldato.android.library.v2.R;
import com.eldato.android.view.controller.PasswordChallengeController;
import com.eldato.gml.GMLViewBuilder;

import java.util.HashMap;

public class ChallengeEnterEmailActivity extends AbstractGmlActivity {
	private static final String NAME_EMAIL = "email";

	@Override
	protected HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs() {
		HashMap<String, GMLViewBuilder.GMLPropertySpec> wAnswer = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		addNewStringSpec(wAnswer, NAME_EMAIL, "Your answer", 400, true);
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
		return R.raw.gml_challenge_email;
	}

	@Override
	protected void performCancel() {
		closeControllerAndFinish();
	}

	@Override
	protected void performContinue() {
		disableAllUI();
		// Reads the field value through the binding created from the spec registered under
		// NAME_EMAIL.
		String wAnswer = (String) firstPropertyBindingForName(NAME_EMAIL).getController().getValue();
		getController().submitChallengeEmailAddress(wAnswer, this);
	}

	@Override
	protected void viewBuildComplete() {
	}

	/**
	 * Casts whatever view controller the util holds, so this screen must be started with a
	 * PasswordChallengeController.
	 */
	private PasswordChallengeController getController() {
		return (PasswordChallengeController)getUtil().getViewController();
	}


}
