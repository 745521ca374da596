/*
 * Serializable description of an application window built from a JSON object: window size, title,
 * help and logo URLs, vendor names, workbenches, and the launch actions for start-up and
 * notifications. The JSON constructor reads each key only when present, so absent keys leave
 * lists, strings and actions null and the height and width 0. Nested objects are handed to
 * WSWorkbench.Util, WSWorkbenchLaunchAction and JSONSerializer for conversion. All setters are
 * public, so the no-argument constructor followed by setters is another way to fill it.
 */
package com.eldato.soi.v02.connector.json;

import com.selnero.json.JSONException;
import com.selnero.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

public class WSApplicationWindowDef implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<String> fApplicationVendors;
	private String fHelpURL;
	private WSWorkbenchLaunchAction fInitialAction;
	private String fLogoURL;
	private WSWorkbenchLaunchAction fNotificationsAction;
	private int fWindowHeight;
	private String fWindowTitle;
	private int fWindowWidth;
	private List<WSWorkbench> fWorkbenches;

	public WSApplicationWindowDef(){
	}

	/**
	 * Each key is optional and independent, so their order here does not matter; a missing key
	 * keeps the field's default rather than failing.
	 */
	public WSApplicationWindowDef(JSONObject pJSONObject) throws JSONException, IOException{
		if(pJSONObject.has("workbenches")){
			// Lists arrive wrapped in a JSON object rather than as a bare array and are unwrapped
			// by the converter.
			JSONObject wListObject = pJSONObject.getJSONObject("workbenches");
			setWorkbenches(WSWorkbench.Util.toNativeList(wListObject));
		}
		if(pJSONObject.has("initialAction")){
			WSWorkbenchLaunchAction wInitialAction = new WSWorkbenchLaunchAction(pJSONObject.getJSONObject("initialAction"));
			setInitialAction(wInitialAction);
		}
		if(pJSONObject.has("notificationsAction")){
			// Parsed the same way as initialAction but stored as the notifications action.
			WSWorkbenchLaunchAction wInitialAction = new WSWorkbenchLaunchAction(pJSONObject.getJSONObject("notificationsAction"));
			setNotificationsAction(wInitialAction);
		}
		if(pJSONObject.has("applicationVendors")){
			setApplicationVendors(JSONSerializer.toNativeListOfString(pJSONObject.getJSONObject("applicationVendors")));
		}
		if(pJSONObject.has("windowTitle")){
			setWindowTitle(pJSONObject.getString("windowTitle"));
		}
		if(pJSONObject.has("helpURL")){
			setHelpURL(pJSONObject.getString("helpURL"));
		}
		if(pJSONObject.has("logoURL")){
			setLogoURL(pJSONObject.getString("logoURL"));
		}
		// Height and width stay 0 when absent, which callers cannot tell apart from an explicit 0.
		if(pJSONObject.has("windowHeight")){
			setWindowHeight(pJSONObject.getInt("windowHeight"));
		}
		if(pJSONObject.has("windowWidth")){
			setWindowWidth(pJSONObject.getInt("windowWidth"));
		}
	}

	public final List<String> getApplicationVendors() {
		return fApplicationVendors;
	}

	public final void setApplicationVendors(List<String> pApplicationVendors) {
		this.fApplicationVendors = pApplicationVendors;
	}

	public final String getHelpURL() {
		return fHelpURL;
	}

	public final void setHelpURL(String pHelpURL) {
		fHelpURL = pHelpURL;
	}

	public final String getLogoURL() {
		return fLogoURL;
	}

	public final void setLogoURL(String pLogoURL) {
		this.fLogoURL = pLogoURL;
	}

	public final WSWorkbenchLaunchAction getInitialAction() {
		return fInitialAction;
	}

	public final void setInitialAction(WSWorkbenchLaunchAction pInitialAction) {
		this.fInitialAction = pInitialAction;
	}

	public final WSWorkbenchLaunchAction getNotificationsAction() {
		return fNotificationsAction;
	}

	public final void setNotificationsAction(WSWorkbenchLaunchAction pNotificationsAction) {
		this.fNotificationsAction = pNotificationsAction;
	}

	public int getWindowHeight() {
		return fWindowHeight;
	}

	public void setWindowHeight(int pWindowHeight) {
		this.fWindowHeight = pWindowHeight;
	}

	public String getWindowTitle() {
		return fWindowTitle;
	}

	public void setWindowTitle(String pWindowTitle) {
		this.fWindowTitle = pWindowTitle;
	}

	public int getWindowWidth() {
		return fWindowWidth;
	}

	public void setWindowWidth(int pWindowWidth) {
		this.fWindowWidth = pWindowWidth;
	}

	public final List<WSWorkbench> getWorkbenches() {
		return fWorkbenches;
	}

	public final void setWorkbenches(List<WSWorkbench> pWorkbenches) {
		this.fWorkbenches = pWorkbenches;
	}

	/**
	 * Static accessor for the fixed serialization version, which is 1.
	 */
	public static final long getSerialVersionUID() {
		return serialVersionUID;
	}
}
