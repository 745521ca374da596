/*
 * Drives a password change for a signed-in user: it shows a password-entry screen, checks that the
 * two new entries match, and then calls changePasswordWithChallenge with no challenge list. A
 * local mismatch or an exception carried in the server result is queued as an internal message,
 * and openView then starts the messages screen instead of the password screen. When that screen
 * reports through IMessageSource that it is done, the queue is cleared and the password screen
 * opens again. On success the pending activity is finished, a toast is shown and the controller
 * closes.
 */
package com.eldato.android.view.controller;

import android.app.Activity;
import android.content.Intent;

import com.eldato.android.AndroidHelper;
import com.eldato.android.AndroidPage;
import com.eldato.android.activity.ChallengeEnterPasswordActivity;
import com.eldato.android.activity.ChallengeUserMessagesActivity;
import com.eldato.soi.v02.connector.json.WSChallengeResult;
import com.eldato.soi.v02.connector.json.WSUserMessage;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.ServiceExceptionNA;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CvChangePasswordController extends AndAbstractViewController implements IMessageSource {
	
	public static String CONTROLLER_HANDLE =	CvChangePasswordController.class.getName();

	/**
	 * Queued error texts. openView routes to the messages screen while this list is not empty, so
	 * messagesDisplayed must clear it or the messages screen would open again.
	 */
	private List<String> fInternalMessages = new ArrayList<String>();
	/**
	 * Nothing in this class adds to this list, so getUserMessages returns an empty list.
	 */
	private List<WSUserMessage> fUserMessages = new ArrayList<WSUserMessage>();
	private final String fUser;
	
	public CvChangePasswordController(String pUser) {
		super(CONTROLLER_HANDLE, new AndroidPage(CONTROLLER_HANDLE));
		
		fUser = pUser;
	}
	
	@Override
	public void close() {
		super.close();
	}
	
	@Override
	public List<String> getInternalMessages() {
		return fInternalMessages;
	}
	
	public String getUserId() {
		return fUser;
	}
	
	@Override
	public List<WSUserMessage> getUserMessages() {
		return fUserMessages;
	}
		
	@Override
	public void messagesDisplayed() {
		fInternalMessages.clear();
		openView();
	}

	/**
	 * Finishes the caller's activity first (null is skipped), then clears the queue and reopens
	 * the view.
	 */
	@Override
	public void messagesDisplayed(Activity pFinishOnCompletion) {
		finishActivity(pFinishOnCompletion);
		messagesDisplayed();
	}

	@Override
	public void openView() {
		if (hasInternalMessages()) {
			getAndroidApplicationProvider().getContext().startActivity(newIntent(ChallengeUserMessagesActivity.class));
		} else {
			getAndroidApplicationProvider().getContext().startActivity(newIntent(ChallengeEnterPasswordActivity.class));
		}
	}

	public void submitEnterPassword(final String pOldPassword, 
									final String pNewPassword1, 
									final String pNewPassword2, 
									final Activity pPendingFinishActivity) {
		// The match check runs locally, before any network call. pNewPassword1 must not be null,
		// or equals throws.
		if (!pNewPassword1.equals(pNewPassword2)) {
			displayMessages(Arrays.asList(PasswordChallengeController.ERROR_RETYPED_PASSWORD_MATCH));
		} else {
			AndroidHelper.doWithStatus(new Runnable() {
				@Override
			public void run() {
					try {
						// Null passwords are sent as empty strings, and no challenge list is
						// passed.
						final WSChallengeResult wCR =
								getCvApplication().changePasswordWithChallenge(orBlanks(pOldPassword),
																			   orBlanks(pNewPassword1),
																			   null);
						// A failure reported inside the result is shown as a message and leaves
						// the controller open, so the user can enter the passwords again.
						if (wCR.getException() != null) {
							displayMessage(wCR.getException().getMessage());
						} else {
							finishActivity(pPendingFinishActivity);
							displayCompletionToastAndClose();
						}
					} catch (ServiceException | IOException | JSONException pX) {
						pX.printStackTrace();
						AndroidHelper.displayError(new ServiceExceptionNA(pX.getMessage()));
						close();
					}
				}
			}, "Working", "please wait");
		}
	}
	
	protected void displayCompletionToastAndClose() {
		AndroidHelper.displayToast("Password change completed normally");
		close();
	}

	protected void displayMessage(String pMessage) {
		fInternalMessages.add(pMessage);
		openView();
	}
	
	protected void displayMessages(List<String> pMessages) {
		fInternalMessages.addAll(pMessages);
		openView();
	}
	
	@Override
	protected Class<?> getActivityClass() {
		return null;
	}

	protected boolean hasInternalMessages() {
		return !fInternalMessages.isEmpty();
	}

	@Override
	protected Intent newIntent(Class<?> pActivityClass) {
		Intent wI = super.newIntent(pActivityClass);
		
		// Every intent this controller builds carries this extra set to true.
		wI.putExtra("INTENT_ID_PROMPT_OLD_PASSWORD", true);
		
		return wI;
	}
		
	private void finishActivity(Activity pActivity) {
		if (pActivity != null) {
			pActivity.finish();							
		}
	}
	
	private String orBlanks(String pValue) {
		return pValue == null ? "" : pValue;
	}

}
