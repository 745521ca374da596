/*
 * Maps the server's challenge type strings to the activities that answer them, and turns the
 * user's input from those activities into challenge submissions. Each submit method checks its
 * input first, and on a failure it finishes the calling activity and shows a message instead of
 * submitting. The known and pre-resolved type lists are registered through the init hooks, and
 * findActivityFor returns no activity for the two confirmation types.
 */
package com.telmeria.challenge;

import android.app.Activity;

import com.eldato.android.view.controller.PasswordChallengeController;

import java.util.Arrays;

public class HPasswordChallengeController extends PasswordChallengeController {

	private static final int COUNTDOWN_TIME = 60;

	public static String CONTROLLER_HANDLE = HPasswordChallengeController.class.getName();

	public static final String ERROR_TIMER_EXPIRED = "You did not enter the code in the alotted time.  Please try again.";

	// Challenge type is the String that the server uses to identify a specific challenge type
	private static String TYPE_SYFERLOCK = "SYFERLOCK_REQUIRED";
	private static String TYPE_SEQURITY_QUESTION = "SECURITY_QUESTION_REQUIRED";
	private static String TYPE_NEW_PASSWORD_REQUIRED = "NEW_PASSWORD_REQUIRED";
	private static String TYPE_OLD_NEW_PASSWORD_REQUIRED = "OLD_NEW_PASSWORD_REQUIRED";
	private static String TYPE_PIN_GRID_CONFIRMATION = "SYFERLOCK_CONFIRMATION";
	private static String TYPE_PERSONAL_QUESTION_CONFIRMATION = "SECURITY_QUESTION_CONFIRMATION";

	/**
	 * These are all the challenge types this controller registers, and the two confirmation types
	 * are also listed as pre-resolved below.
	 */
	private static String[] KNOWN_CHALLENGES = {
			TYPE_SYFERLOCK, 
			TYPE_SEQURITY_QUESTION,
			TYPE_NEW_PASSWORD_REQUIRED,
			TYPE_OLD_NEW_PASSWORD_REQUIRED,
			TYPE_PIN_GRID_CONFIRMATION,
			TYPE_PERSONAL_QUESTION_CONFIRMATION
	};
	
	private static String[] PRE_RESOLVED_CHALLENGES = {
			TYPE_PIN_GRID_CONFIRMATION,
			TYPE_PERSONAL_QUESTION_CONFIRMATION
	};
	
	public HPasswordChallengeController(String pUser, Type pType) {
		super(pUser, pType);
	}

	public static int getCountDownTime() {
		return COUNTDOWN_TIME;
	}
	
	public void submitChallengeNewEnterPassword(
			String pNewPassword1, String pNewPassword2,
			Activity pFinishOnCompletionActivity) {
		// pNewPassword1 must be non-null because equals is called on it. A mismatch finishes the
		// activity and shows the error without submitting.
		if (!pNewPassword1.equals(pNewPassword2)) {
			finishActivity(pFinishOnCompletionActivity);
			displayMessages(Arrays.asList(new String[]{"The new password does not match the re-typed new password."}));
		} else {
			submitOrResolveChallenge(TYPE_NEW_PASSWORD_REQUIRED, pNewPassword1, pFinishOnCompletionActivity);
		}
	}

	public void submitChallengeOldNewEnterPassword(
			String pOldPassword,
			String pNewPassword1, String pNewPassword2,
			Activity pFinishOnCompletionActivity) {
		if (!pNewPassword1.equals(pNewPassword2)) {
			finishActivity(pFinishOnCompletionActivity);
			displayMessages(Arrays.asList(new String[]{"The new password does not match the re-typed new password."}));
		} else {
			// The old and new passwords are stored before the submit, and null is passed as the
			// challenge answer for this type.
			setChangePasswordData(pOldPassword, pNewPassword1);
			submitOrResolveChallenge(TYPE_OLD_NEW_PASSWORD_REQUIRED, null, pFinishOnCompletionActivity);
		}
	}
	
	public void submitChallengePersonalQuestion(String pPersonalQuestion,
			Activity pFinishOnCompletionActivity) {
		submitOrResolveChallenge(TYPE_SEQURITY_QUESTION, pPersonalQuestion, pFinishOnCompletionActivity);
	}

	public void submitChallengePinGrid(String pPin,
			Activity pFinishOnCompletionActivity) {
		// A PIN of "-1" is handled as an expired countdown: the activity finishes, reset is set,
		// and the timer message is shown instead of a submission.
		if (pPin.equals("-1")) {
			finishActivity(pFinishOnCompletionActivity); 
			setReset(true);
			displayMessage(HPasswordChallengeController.ERROR_TIMER_EXPIRED);
		} else {
			submitOrResolveChallenge(TYPE_SYFERLOCK, pPin, pFinishOnCompletionActivity);
		}
	}

	/**
	 * Return the appropriate action class for the specific <code>challengeType</code>
	 * @param pChallengeType
	 * @return the activity class, or null if the challenge type has none
	 */
	@Override
  protected Class<?> findActivityFor(String pChallengeType) {
		// Both password types open HChallengeEnterPasswordActivity, which decides from
		// isExpiringPassword, not from the type, whether to ask for the old password. Any
		// unmatched type, including the confirmations, returns null.
		Class<?> wAnswer = null;
		if (pChallengeType.equals(TYPE_SYFERLOCK)) {
			wAnswer = HChallengeSideNumberActivity.class;
		} else if (pChallengeType.equals(TYPE_SEQURITY_QUESTION)) {
			wAnswer = HChallengePersonalQuestionActivity.class;
		} else if (pChallengeType.equals(TYPE_NEW_PASSWORD_REQUIRED)) {
			wAnswer = HChallengeEnterPasswordActivity.class;
		} else if (pChallengeType.equals(TYPE_OLD_NEW_PASSWORD_REQUIRED)) {
			wAnswer = HChallengeEnterPasswordActivity.class;
		}
		return wAnswer;
	}

	@Override
  protected void initKnownChallenges() {
		for (String wC:KNOWN_CHALLENGES) {
			addKnownChallenge(wC);
    }
	}
	
	@Override
  protected void initPreresolvedChallenges() {
		for (String wC:PRE_RESOLVED_CHALLENGES) {
			addPreresolvedChallenge(wC);
    }
	}

  /**
   * Accepts null, so callers may pass no activity.
   */
  private void finishActivity(Activity pActivity) {
		if (pActivity != null) {
			pActivity.finish();
		}
	}
	
}
