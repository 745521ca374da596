/*
 * Shows a security question taken from the current challenge's JSON data and collects the user's
 * answer in a password-type field. Once the view is built, the question text is read from the
 * challenge's "question" key and written into a display-only field. Continue disables the UI and
 * sends the answer to HPasswordChallengeController, while back and cancel close the controller and
 * finish.
 */
package com.telmeria.challenge;

import com.eldato.android.activity.AbstractGmlActivity;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.hireach.R;
import com.eldato.soi.v02.connector.json.WSChallenge;
import com.selnero.java.client.model.DataDictionary;
import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.util.HashMap;

/**
 * 
 * Used to learn the response to the personal question.
 *
 */
public class HChallengePersonalQuestionActivity extends AbstractGmlActivity {
	
	//Constants
	private static final String NAME_QUESTION = "question";
	private static final String NAME_RESPONSE = "response";
	
	/*
	 * The question is shown read-only, the response is entered as a password.
	 */
  @Override
  protected HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs() {
		HashMap<String, GMLViewBuilder.GMLPropertySpec> wAnswer = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		// prop name, prop label,  length, prop type id
		addNewStringSpec(wAnswer, NAME_QUESTION, "Question",  2000, DataDictionary.KEY_TEXT_BLOCK, false); // Display-only
		addNewStringSpec(wAnswer, NAME_RESPONSE, "Your answer",  400, DataDictionary.KEY_PASSWORD, true);
		return wAnswer;
	}

	/* (non-Javadoc)
	 * @see com.eldato.android.activity.AbstractGmlActivity#getBackRunnable()
	 */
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
		return R.raw.gml_personal_question;
	}
	
	@Override
	protected void performCancel() {
		closeControllerAndFinish();
	}

	@Override
	protected void performContinue() {
		disableAllUI();
		// Only the response is read and submitted, because the question field is display-only.
		String wAnswer = (String)firstPropertyBindingForName(NAME_RESPONSE).getController().getValue();
		getController().submitChallengePersonalQuestion(wAnswer, this);
	}
	
  @Override
	protected void viewBuildComplete() {
		// This is fallback text. If parsing fails, the exception message is appended to it, so the
		// user sees why the question is missing.
		String wQuestion = "Question could not be properlty retrieved.";
		try {
			wQuestion = new JSONObject(getChallenge().getChallengeData()).getString("question");
		} catch(JSONException wE) {
			wE.printStackTrace();
			wQuestion += wE.getMessage();
		}
		firstPropertyBindingForName(NAME_QUESTION).getController().setValue(wQuestion);
	}
	
	private WSChallenge getChallenge() {
		// The launching intent must carry extras with INTENT_ID_CHALLENGE_TYPE, and the controller
		// then looks up the matching challenge by that type.
		String wChallengeType = this.getIntent().getExtras().getString("INTENT_ID_CHALLENGE_TYPE");
		return getController().findChallenge(wChallengeType);		
	}
	
	private HPasswordChallengeController getController() {
		return (HPasswordChallengeController)getUtil().getViewController();
	}

}
