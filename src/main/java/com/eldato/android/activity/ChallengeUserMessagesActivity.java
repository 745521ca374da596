/*
 * Shows a read-only text block listing the controller's user messages followed by its internal
 * messages. Each message is HTML-escaped and put in its own paragraph, and the result is rendered
 * once the GML view has been built. Continue and Back both report to the controller that the
 * messages were displayed, while Cancel closes the controller and finishes.
 */
package com.eldato.android.activity;

import android.text.Html;
import android.text.TextUtils;

import com.eldato.android.field.controller.TextViewController;
import com.eldato.android.library.v2.R;
import com.eldato.android.view.controller.IMessageSource;
import com.eldato.gml.GMLViewBuilder;
import com.eldato.soi.v02.connector.json.WSUserMessage;
import com.selnero.java.client.model.DataDictionary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChallengeUserMessagesActivity extends AbstractGmlActivity {
	private static final String NAME_MESSAGES = "messages";

	@Override
	protected HashMap<String, GMLViewBuilder.GMLPropertySpec> buildPropertySpecs() {
		HashMap<String, GMLViewBuilder.GMLPropertySpec> wAnswer = new HashMap<String, GMLViewBuilder.GMLPropertySpec>();
		addNewStringSpec(wAnswer, NAME_MESSAGES, "Messages", 2000, DataDictionary.KEY_TEXT_BLOCK, false);
		return wAnswer;
	}

	@Override
	public Runnable getBackRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				performContinue();
			}
		};
	}

	@Override
	protected int getGmlResourceId() {
		return R.raw.gml_challenge_user_messages;
	}

	/**
	 * User messages come first, in controller order, followed by the internal messages.
	 */
	protected List<String> findMessagesToDisplay() {
		ArrayList<String> wAnswer = new ArrayList<>();
		List<WSUserMessage> wM = getController().getUserMessages();
		for (WSUserMessage wUM : wM) {
			wAnswer.add(wUM.getMessage());
		}
		wAnswer.addAll(getController().getInternalMessages());
		return wAnswer;
	}

	protected String formatUserMessagesHtml() {
		StringBuffer wSB = new StringBuffer();
		for (String wM : findMessagesToDisplay()) {
			// String.valueOf turns a null message into the text "null". htmlEncode makes message
			// text show literally instead of being read as markup.
			wSB.append("<p>"+TextUtils.htmlEncode(String.valueOf(wM))+"</p>");
		}
		return wSB.toString();
	}

	@Override
	protected void performCancel() {
		closeControllerAndFinish();
	}

	@Override
	protected void performContinue() {
		// Disabling the UI is posted to the content view and runs later on the UI thread. The
		// controller below is notified straight away, without waiting for it.
		findViewById(android.R.id.content).post(new Runnable() {
			@Override
			public void run() {
				disableAllUI();
			}
		});
		getController().messagesDisplayed(this);
	}

	@Override
	protected void viewBuildComplete() {
		TextViewController wC = (TextViewController)firstPropertyBindingForName(NAME_MESSAGES).getController();
		// Html.fromHtml turns the paragraph markup into styled text for the text view.
		wC.getTextView().setText(Html.fromHtml(formatUserMessagesHtml()));
	}

	private IMessageSource getController() {
		return (IMessageSource)getUtil().getViewController();
	}

}
