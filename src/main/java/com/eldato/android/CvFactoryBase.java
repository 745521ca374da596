/*
 * Supplies default answers for app-wide choices: which menu options show, which controllers handle
 * forgotten and expiring passwords, the analytics resource, push support, seed credentials,
 * preference defaults, branding and the application provider. Subclasses override only the answers
 * they change. The three includeMenuOption overloads all filter against availableMenuOptions(), so
 * overriding that one method changes menu filtering everywhere.
 */
package com.eldato.android;

import android.app.Activity;
import android.content.Context;

import com.eldato.android.library.v2.R;
import com.eldato.android.menu.DefMenuAction;
import com.eldato.android.menu.MenuAction;
import com.eldato.android.view.controller.AndAbstractViewController;
import com.eldato.android.view.controller.CvChangePasswordController;
import com.eldato.soi.v02.connector.json.WSMenuDef;

public class CvFactoryBase {

	/**
	 * Protected, so instances come only from subclasses or this package.
	 */
	protected CvFactoryBase() {
		
	}
	
	// null means every menu option is available
	public String[] availableMenuOptions() {
		return null;
	}
	
	public void fireClientAction(Context pContext, String pActionID) {
	}
	
	public AndAbstractViewController getForgotPasswordController(String pUserId) {
	    return null;
	}
	
	public int getAnalyticsID() {
		return R.xml.global_tracker;
	}
	
	public AndAbstractViewController getExpiringPasswordController(String pUserId) {
		return new CvChangePasswordController(pUserId);
	}
	
	public boolean getPushNotificationsSupported() {
		return false;
	}
	
	/**
	 * Empty string, not null, so callers get a usable value.
	 */
	public String getSeedPassword() {
		return "";
	}
	
	public String getSeedUserID() {
		return "";
	}
	
	public String getWhiteLabelId() {
		return null;
	}
	
	/**
	 * A null list lets everything through. Otherwise the action id must match an entry exactly.
	 * For example, with the list {"a","b"}, id "b" returns true and id "c" returns false. An empty
	 * list or a null argument returns false.
	 */
	public boolean includeMenuOption(DefMenuAction pDefMenuAction) {
		boolean wAnswer = (availableMenuOptions()==null) ? true : false;
		
		if (!wAnswer && pDefMenuAction!=null) {
		    for (String wActionID : availableMenuOptions()) {
		    	if (wActionID.equals(pDefMenuAction.getId()))
		    		return true;
		    }
		}

		return wAnswer;		
	}
	
	/**
	 * Same rule as the other overloads, matched on the action's id.
	 */
	public boolean includeMenuOption(MenuAction pMenuAction) {
		boolean wAnswer = (availableMenuOptions()==null) ? true : false;
		
		if (!wAnswer && pMenuAction!=null) {
		    for (String wActionID : availableMenuOptions()) {
		    	if (wActionID.equals(pMenuAction.getId()))
		    		return true;
		    }
		}

		return wAnswer;		
	}
	
	/**
	 * Matched on the definition's action id rather than its id.
	 */
	public boolean includeMenuOption(WSMenuDef pMenuDef) {
		boolean wAnswer = (availableMenuOptions()==null) ? true : false;
		
		if (!wAnswer && pMenuDef!=null) {
		    for (String wActionID : availableMenuOptions()) {
		    	if (wActionID.equals(pMenuDef.getActionId()))
		    		return true;
		    }
		}

		return wAnswer;		
	}

	public boolean isCancelCommunicationsAllowed() {
		return true;
	}

	public AndroidApplicationProvider newProvider(Activity pActivity) {
		return new AndroidApplicationProvider(pActivity);
	}
	
	public EldatoPreferencesDefaults newPreferenceDefaults() {
		return new EldatoPreferencesDefaults();
	}

    public BrandingSpec newBrandingSpec() {
        // Null by default, so callers must handle having no branding.
        return null;
    }
}
