/*
 * Runs a server-driven challenge flow for forgotten or expiring passwords. initialize sends a
 * first request (pass1); the reply's challenges and user messages replace the local lists. The
 * user answers each known challenge on its own screen. Once none are left unresolved, the answers
 * go back (passN), and this repeats until a reply holds neither challenges nor messages, which
 * ends with a toast and close. Messages are shown first through the IMessageSource screen, whose
 * completion callback resumes the flow. An activity handed in by a screen is kept pending and
 * finished when the next step runs.
 */
package com.eldato.android.view.controller;

import android.app.Activity;
import android.content.Intent;

import com.eldato.android.AndroidHelper;
import com.eldato.android.AndroidPage;
import com.eldato.android.activity.ChallengeEnterEmailActivity;
import com.eldato.android.activity.ChallengeUserMessagesActivity;
import com.eldato.soi.v02.connector.json.WSChallenge;
import com.eldato.soi.v02.connector.json.WSChallengeResult;
import com.eldato.soi.v02.connector.json.WSUserMessage;
import com.selnero.java.client.Application;
import com.selnero.java.client.ServiceException;
import com.selnero.java.client.ServiceExceptionNA;
import com.selnero.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PasswordChallengeController extends AndAbstractViewController implements IMessageSource {

	/**
	 * After pass1 the reply is only stored; after passN, initChallengeResult opens the next view
	 * itself if the reply still holds messages or challenges.
	 */
	public enum PassState {
		pass1,
		passN;
	}
	
	/**
	 * Selects the server call in initChallengeResult. For forgot, initialize also calls
	 * setLoginCredentials with the user id and null.
	 */
	public enum Type {
		expiring,
		forgot;
	}
	
	public static final String CONTROLLER_HANDLE =	PasswordChallengeController.class.getName();
	public static final String INTENT_ID_CHALLENGE_TYPE = "INTENT_ID_CHALLENGE_TYPE";
	
	protected static final String CONFIRM_FORGOT = "Forgot password completed normally";
	protected static final String CONFIRM_RESET = "Reset password completed normally";
	protected static final String ERROR_RETYPED_PASSWORD_MATCH = 
			"The new password does not match the re-typed new password.";
	
	private static final String TYPE_EMAIL_ADDRESS = "EMAIL_ADDRESS_REQUIRED";
	
	/**
	 * These are the challenge types with a screen. findActivityFor must map every entry, since
	 * openView starts the class it returns.
	 */
	private static final String[] KNOWN_CHALLENGES = {TYPE_EMAIL_ADDRESS};
	/**
	 * Types counted as already answered at the start of every round. The array is empty, so only
	 * addPreresolvedChallenge can add any.
	 */
	private static final String[] PRE_RESOLVED_CHALLENGES = {};
	
	/**
	 * Sent only on the expiring path; submitChallengeEnterPassword sets the old value to null,
	 * which is sent as an empty string.
	 */
	private String fChangePasswordNew;
	private String fChangePasswordOld;
	/**
	 * Challenges from the latest reply. Answers are written into these objects, and the same list
	 * is sent on the next request.
	 */
	private List<WSChallenge> fChallenges = new ArrayList<WSChallenge>();
	private List<String> fInternalMessages = new ArrayList<String>();
	private List<WSUserMessage> fUserMessages = new ArrayList<WSUserMessage>();
	/**
	 * At most one activity is held, because assignPendingFinish finishes the previous one before
	 * storing a new one.
	 */
	private Activity fPendingFinishActivity;
	private ArrayList<String> fPreresolvedChallenges = new ArrayList<String>();
	/**
	 * Types answered in the current round; reset to the preresolved set before each request.
	 */
	private ArrayList<String> fResolvedChallenges = new ArrayList<String>();
	/**
	 * When true, dismissing messages discards the challenges and resubmits instead of resuming;
	 * only setReset changes it.
	 */
	private boolean fReset;
	private final ArrayList<String> fKnownChallenges = new ArrayList<String>();
	private final Type fType;

	private final String fUser;
	
	public PasswordChallengeController(String pUser, Type pType) {
		super(CONTROLLER_HANDLE, new AndroidPage(CONTROLLER_HANDLE));
		
		fUser = pUser;
		fType = pType;
	}

	@Override
	public void close() {
		super.close();
	}

	/**
	 * Returns the first challenge of that type whether resolved or not, or null.
	 */
	public WSChallenge findChallenge(String pChallengeType) {
		WSChallenge wAnswer = null;
		
		for (WSChallenge wC : fChallenges) {
			if (wC.getChallengeType().equals(pChallengeType)) {
				wAnswer = wC;
				break;
			}
		}
		
		return wAnswer;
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
		
	public boolean isExpiringPassword() {
		return fType == Type.expiring;
	}
	
	public boolean isForgotPassword() {
		return fType == Type.forgot;
	}
	
	/**
	 * The challenge lists must be filled before the first request, because later checks read them.
	 * Any failure, including those thrown by initChallengeResult, goes to
	 * ServiceException.reThrow.
	 */
	@Override
	public void initialize() throws JSONException, IOException, ServiceException {
		super.initialize();
		
		initKnownChallenges();
		initPreresolvedChallenges();
		initResolvedChallenges();
		
		try {// Bring up to the first challenge
			if (isForgotPassword()) {
				Application.getInstance().setLoginCredentials(getUserId(), null);				
			}
			
			initChallengeResult(PassState.pass1);
		} catch (Exception pX) {
			ServiceException.reThrow(pX);
		}
	}
	
	@Override
	public void messagesDisplayed() {
		messagesDisplayed(null);
	}

	/**
	 * Both message lists are cleared first, so openView then goes to a challenge screen rather
	 * than back to the messages screen. With no unresolved challenge left, the flow completes.
	 */
	@Override
	public void messagesDisplayed(Activity pPendingFinishActivity) {
		fUserMessages.clear();
		fInternalMessages.clear();
		
		assignPendingFinish(pPendingFinishActivity);
				
		if (isReset()) {
			fChallenges.clear();
			fUserMessages.clear();
			submitChallenge();
		} else 	if (hasUnresolvedChallenges()) {
			openView();
		} else {
			finishPendingActivity();
			displayCompletionToastAndClose();
		} 
	}
	
	/**
	 * Messages take priority over challenges. Example: a reply with one unknown type plus a user
	 * message shows the message; after dismissal, hasUnresolvedChallenges is true but no known
	 * challenge is found, so the controller closes without a toast.
	 */
	@Override
	public void openView() {
		finishPendingActivity();
		
		if (hasUserMessages() || hasInternalMessages()) {
			getAndroidApplicationProvider().getContext().startActivity(newIntent(ChallengeUserMessagesActivity.class));
		} else {
			final WSChallenge wC = findNextUnresolvedChallenge();
			if (wC != null) {
				getAndroidApplicationProvider().getContext().startActivity(newIntent(findActivityFor(wC.getChallengeType()),
																					 wC.getChallengeType()));
			} else {
				close();
			}
		}
	}

	/**
	 * The response is stored in the challenge object and sent with the next request.
	 */
	public void submitChallengeEmailAddress(String pChallengeResponse, Activity pFinishOnCompletionActivity) {
		submitOrResolveChallenge(TYPE_EMAIL_ADDRESS, pChallengeResponse, pFinishOnCompletionActivity);
	}

	/**
	 * Only the expiring path sends the stored password; forgotPassword receives only the
	 * challenges. Unlike submitChallenge, the request runs directly here, not through
	 * doWithStatus.
	 */
	public void submitChallengeEnterPassword(String pNewPassword1, String pNewPassword2, Activity pPendingFinishActivity) {
		assignPendingFinish(pPendingFinishActivity);
		
		if (!pNewPassword1.equals(pNewPassword2)) {
			displayMessages(Arrays.asList(ERROR_RETYPED_PASSWORD_MATCH));
		} else {
			setChangePasswordData(null, pNewPassword1);
			
			try {// Finish the password change
				initChallengeResult(PassState.passN);
			} catch (ServiceException | IOException | JSONException pX) {
				pX.printStackTrace();
				AndroidHelper.displayError(new ServiceExceptionNA(pX.getMessage()));
				close();
			}
		}
	}
	
	protected void addKnownChallenge(String pChallengeType) {
		fKnownChallenges.add(pChallengeType);
	}

	protected void addPreresolvedChallenge(String pChallengeType) {
		fPreresolvedChallenges.add(pChallengeType);
	}

	protected void addResolvedChallenge(String pChallengeType) {
		fResolvedChallenges.add(pChallengeType);
	}
	
	/**
	 * Any type other than forgot shows the reset text.
	 */
	protected void displayCompletionToastAndClose() {
		if (isForgotPassword()) {
			AndroidHelper.displayToast(CONFIRM_FORGOT);
		} else {
			AndroidHelper.displayToast(CONFIRM_RESET);			
		}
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
	
	protected Class<?> findActivityFor(String pChallengeType) {
		Class<?> wAnswer = null;
		
		if (pChallengeType.equals(TYPE_EMAIL_ADDRESS)) {
			wAnswer = ChallengeEnterEmailActivity.class;
		} 
		
		return wAnswer;
	}
	
	/**
	 * Skips unknown types, so openView only asks for challenges that have a screen.
	 */
	protected WSChallenge findNextUnresolvedChallenge() {
		WSChallenge wAnswer = null;
		
		for (WSChallenge wC : fChallenges) {
			if (!fResolvedChallenges.contains(wC.getChallengeType()) &&
				fKnownChallenges.contains(wC.getChallengeType())) {
				wAnswer = wC;
				break;
			}
		}
		
		return wAnswer;
	}
	
	/**
	 * One entry per matching challenge, so duplicates are kept.
	 */
	protected List<String> findUnknownChallenges() {
		final ArrayList<String> wUnknown = new ArrayList<String>();
		
		for (WSChallenge wC : fChallenges) {
			if (!fKnownChallenges.contains(wC.getChallengeType())) {
				wUnknown.add(wC.getChallengeType());
			}
		}
		
		return wUnknown;
	}
	
	protected WSChallenge findUnresolvedChallenge(String pChallengeType) {
		WSChallenge wAnswer = null;
		
		for (WSChallenge wC : fChallenges) {
			if (!fResolvedChallenges.contains(wC.getChallengeType()) &&
				wC.getChallengeType().equals(pChallengeType)) {
				wAnswer = wC;
				break;
			}
		}
		
		return wAnswer;		
	}
	
	protected void finishPendingActivity() {
		if (fPendingFinishActivity != null) {
			fPendingFinishActivity.finish();
			fPendingFinishActivity = null;
		}
	}
	
	@Override
	protected Class<?> getActivityClass() {
		return null;
	}
	
	protected boolean hasChallenges() {
		return !fChallenges.isEmpty();
	}
	
	protected boolean hasInternalMessages() {
		return !fInternalMessages.isEmpty();
	}
	
	protected boolean hasMessagesOrChallenges() {
		return hasUserMessages() || hasChallenges();
	}
	
	/**
	 * Counts unknown types as unresolved too, unlike findNextUnresolvedChallenge.
	 */
	protected boolean hasUnresolvedChallenges() {
		boolean wAnswer = false;
		
		for (WSChallenge wC : fChallenges) {
			if (!fResolvedChallenges.contains(wC.getChallengeType())) {
				wAnswer = true;
				break;
			}
		}
		
		return wAnswer;
	}
	
	protected boolean hasUserMessages() {
		return !fUserMessages.isEmpty();
	}
	
	/**
	 * If the result is null, the lists are left unchanged and null is returned. Otherwise an
	 * exception in the result becomes a ServiceException, and the lists are replaced by the reply.
	 * Example on passN: a reply with one EMAIL_ADDRESS_REQUIRED challenge opens the email screen;
	 * a reply with neither challenges nor messages shows the toast and closes.
	 */
	protected WSChallengeResult initChallengeResult(PassState pPass) throws ServiceException, IOException, JSONException {
		initResolvedChallenges();
		
		final WSChallengeResult wCR;
		if (isForgotPassword()) {
			wCR = getCvApplication().forgotPassword(getTenantId(), getUserId(), fChallenges);	
		} else if (isExpiringPassword()) {
			wCR = getCvApplication().changePasswordWithChallenge(orBlanks(fChangePasswordOld), 
																 orBlanks(fChangePasswordNew), 
																 fChallenges);
		} else {
			throw new ServiceException("Unhandled type of password event: " + fType);
		}

		// Runs once the call has returned, even when the result carries an exception.
		finishPendingActivity();
		
		if (wCR != null) {
			if (wCR.getException() != null) {
				throw new ServiceException(wCR.getException().getMessage());
			}

			fChallenges.clear();
			fUserMessages.clear();
			
			if (wCR.getChallenges() != null) {
				fChallenges.addAll(wCR.getChallenges());
			}
			
			if (wCR.getUserMessages() != null) {
				fUserMessages.addAll(wCR.getUserMessages());					
			}
			
			final List<String> wUnknown = findUnknownChallenges();
			// An unknown type is fatal only when no user message comes with it; with a message
			// present, the messages are shown instead.
			if (!wUnknown.isEmpty() && !hasUserMessages()) {
				throw new ServiceException("Do not know how to handle challenge: " + buildChallengeIds(wUnknown));
			}
			
			if (hasMessagesOrChallenges()) {
				if (pPass == PassState.passN) {
					openView();
				}
			} else {
				displayCompletionToastAndClose();					
			}
		} 
		
		return wCR;
	}

	protected void initKnownChallenges() {
		for (String wC : KNOWN_CHALLENGES) {
			addKnownChallenge(wC);
		}
	}
	
	protected void initPreresolvedChallenges() {
		for (String wC : PRE_RESOLVED_CHALLENGES) {
			addPreresolvedChallenge(wC);
		}
	}
	
	/**
	 * Each round brings fresh challenges, so stale resolved types would otherwise mark new
	 * challenges of the same type as answered.
	 */
	protected void initResolvedChallenges() {
		fResolvedChallenges.clear();
		
		for (String wC : fPreresolvedChallenges) {
			addResolvedChallenge(wC);
		}
	}

	protected boolean isReset() {
		return fReset;
	}

	protected Intent newIntent(Class<?> pActivityClass, String pChallengeType) {
		final Intent wI = newIntent(pActivityClass);
		
		wI.putExtra(INTENT_ID_CHALLENGE_TYPE, pChallengeType);
		
		return wI;
	}
		
	protected void setChangePasswordData(String pOldPassword, String pNewPassword) {
		fChangePasswordOld = pOldPassword;
		fChangePasswordNew = pNewPassword;
	}

	protected void setReset(boolean pReset) {
		fReset = pReset;
	}

	/**
	 * On failure, shows an error and closes the controller.
	 */
	protected void submitChallenge() {
		AndroidHelper.doWithStatus(new Runnable() {
			@Override
			public void run() {
				try {
					initChallengeResult(PassState.passN);
				} catch (ServiceException | IOException | JSONException pX) {
					pX.printStackTrace();
					AndroidHelper.displayError(new ServiceExceptionNA(pX.getMessage()));
					close();
				}
			}
		}, "Working", "please wait");
	}

	/**
	 * An unresolved challenge of pType must exist, because wC is used without a null check.
	 * Answering the last one sends all answers; otherwise the next challenge screen opens.
	 */
	protected void submitOrResolveChallenge(String pType, 
									        String pChallengeResponse, 
									        Activity pPendingFinishActivity) {
		assignPendingFinish(pPendingFinishActivity);
		
		final WSChallenge wC = findUnresolvedChallenge(pType);
		wC.setChallengeResponse(pChallengeResponse);
		
		addResolvedChallenge(wC.getChallengeType());
				
		if (hasUnresolvedChallenges()) {
			openView();
		} else {
			submitChallenge();
		}
	}
	
	private void assignPendingFinish(Activity pPendingFinishActivity) {
		finishPendingActivity();
		fPendingFinishActivity = pPendingFinishActivity;			
	}
	
	/**
	 * Example: ["X","Y"] gives "X, Y". The separator goes only between items, so an empty list
	 * gives "".
	 */
	private String buildChallengeIds(List<String> pIDs) {
		StringBuilder wSB = new StringBuilder();
		int wI = 0;
		for (String w : pIDs) {
			wSB.append(w);
			wI++;
			if (wI < pIDs.size()) {
				wSB.append(", ");
			}
		}

		return wSB.toString();
	}
	
	private String getTenantId() {
		return Application.getInstance().getPreferredTenantId();
	}
	
	/**
	 * Turns null password fields into empty strings before they are sent.
	 */
	private String orBlanks(String pValue) {
		return pValue == null ? "" : pValue;
	}
	
}
