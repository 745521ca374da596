/*
 * Carries string context between activities as a serializable map that is put into an Intent extra
 * and read back from it. Typed getters and setters wrap fixed, namespaced keys, and a getter
 * returns null when its key was never set. retrieveContext rebuilds an instance from an incoming
 * intent and fails if the context is absent.
 */
package com.eldato.android.view.controller;

import android.content.Intent;
import android.os.Bundle;

import com.selnero.java.client.controller.view.AbstractViewController;

import java.util.HashMap;

/**
 * Use this instead of raw HashMaps when passing contextual information from one activity to another
 *
 */
public class AndControllerContext extends HashMap<String, String> {
	
	public static final String CONTEXT_STRING = "com.eldato.android.view.controller.CONTEXT_STRING";
	public static final String ERROR_TEXT = "com.eldato.android.view.controller.ERROR_TEXT";
	public static final String MODEL_HANDLE = "com.eldato.android.view.controller.MODEL_HANDLE";
	public static final String PANE_ID = "com.eldato.android.view.controller.PANE_ID";
	public static final String VIEW_CONTROLLER_HANDLE = "com.eldato.android.view.controller.VIEW_CONTROLLER_HANDLE";
	public static final String VIEW_TYPE = "com.eldato.android.view.controller.VIEW_TYPE";
	
	/**
	 * Fixed strings available for setViewType; each is distinct, so an equals comparison against
	 * getViewType tells them apart.
	 */
	public static final String VIEW_TYPE_CALENDAR_VIEW = "CvAbstractFragmentActivity.calendarView";
	public static final String VIEW_TYPE_CNF_VIEW = "CvAbstractFragmentActivity.cnfView";
	public static final String VIEW_TYPE_DETAILS_VIEW = "CvAbstractFragmentActivity.detailsView";
	public static final String VIEW_TYPE_GRAPH_VIEW = "CvAbstractFragmentActivity.graphView";
	public static final String VIEW_TYPE_IMAGE_PICKER = "CvAbstractFragmentActivity.imagePicker";
	public static final String VIEW_TYPE_LIST_VIEW = "CvAbstractFragmentActivity.listView";
	public static final String VIEW_TYPE_MAP_VIEW = "CvAbstractFragmentActivity.mapView";
	
	/**
	 * Needed because the map travels as a Serializable intent extra.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The handle key is stored even here, with a null value, so containsKey on it is true though
	 * getViewControllerHandle returns null.
	 */
	public AndControllerContext() {
		setViewControllerHandle(null);
	}
	
	public AndControllerContext(AbstractViewController pController) {
		setViewControllerHandle(pController.getViewControllerHandle());
	}
	
	/**
	 * Copies the extras map into a fresh instance, so the caller gets an AndControllerContext
	 * whatever map type the bundle hands back. A missing extras bundle and a missing entry both
	 * end in a RuntimeException rather than a null return; for example, an intent started without
	 * the VIEW_CONTROLLER_CONTEXT extra throws.
	 */
	public static AndControllerContext retrieveContext(Intent pIntent) {
		AndControllerContext wAnswer = new AndControllerContext();
		HashMap<String, String> wHM = null;
		Bundle wExtras = pIntent.getExtras();
		if (wExtras != null) {
			wHM = (HashMap<String, String>) wExtras.get(AndAbstractViewController.VIEW_CONTROLLER_CONTEXT);
		}
		if (wHM == null) {
			throw new RuntimeException("Controller Context not Found");
		}
		wAnswer.putAll(wHM); // effectively converts from HashMap to AndControllerContext
		return wAnswer;
	}
	
	public String getContextString() {
		return get(CONTEXT_STRING);
	}
	
	public void setContextString(String pHandle) {
		put(CONTEXT_STRING, pHandle);
	}
	
	public String getErrorText() {
		return get(ERROR_TEXT);
	}
	
	public void setErrorText(String pText) {
		put(ERROR_TEXT, pText);
	}
	
	public String getModelHandle() {
		return get(MODEL_HANDLE);
	}
	
	public void setModelHandle(String pHandle) {
		put(MODEL_HANDLE, pHandle);
	}
	
	public String getPaneId() {
		return get(PANE_ID);
	}
	
	public void setPaneId(String pID) {
		put(PANE_ID, pID);
	}
	
	public String getViewControllerHandle() {
		return get(VIEW_CONTROLLER_HANDLE);
	}
	
	public void setViewControllerHandle(String pHandle) {
		put(VIEW_CONTROLLER_HANDLE, pHandle);
	}
	
	public String getViewType() {
		return get(VIEW_TYPE);
	}
	
	public void setViewType(String pType) {
		put(VIEW_TYPE, pType);
	}

}
