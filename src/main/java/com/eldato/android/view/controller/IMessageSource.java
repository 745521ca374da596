/*
 * Lets a messages screen read a controller's pending messages and report back once it has shown
 * them.
 */
package com.eldato.android.view.controller;

import android.app.Activity;

import com.eldato.soi.v02.connector.json.WSUserMessage;

import java.util.List;

public interface IMessageSource {
	
	public List<String> getInternalMessages();
	public List<WSUserMessage> getUserMessages();
	
	public void messagesDisplayed();
	
	public void messagesDisplayed(Activity pFinishOnCompletion);
	
}
