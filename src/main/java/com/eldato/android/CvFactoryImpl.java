/*
 * Overrides the base factory's answers. Menu filtering hides every option, both password flows use
 * a challenge controller with a different type, push notifications are enabled, cancelling
 * communications is disallowed, and a fixed branding spec is built.
 */
package com.eldato.android;

import com.eldato.android.view.controller.AndAbstractViewController;
import com.eldato.android.view.controller.PasswordChallengeController;
import com.eldato.hireach.R;
import com.telmeria.challenge.HPasswordChallengeController;

public class CvFactoryImpl extends CvFactoryBase {

	public CvFactoryImpl() {
		super();
	}
	
	public String[] availableMenuOptions() {
		// An empty array, not null, so every includeMenuOption call returns false.
		String[] wAnswer = {};
		return wAnswer;		
	}	
	
	public AndAbstractViewController getForgotPasswordController(String pUserId) {
	    return new HPasswordChallengeController(pUserId, PasswordChallengeController.Type.forgot);
	}
	
	public AndAbstractViewController getExpiringPasswordController(String pUserId) {
		return new HPasswordChallengeController(pUserId, PasswordChallengeController.Type.expiring);
	}
	
	public boolean getPushNotificationsSupported() {
		return true;
	}
	
	public String getWhiteLabelId() {
		return "Humana";
	}
	
	public boolean isCancelCommunicationsAllowed() {
		return false;
	}
	
	public EldatoPreferencesDefaults newPreferenceDefaults() {
		return new HumanaPreferencesDefaults();
	}

    public BrandingSpec newBrandingSpec() {
        // A new spec is built on each call, so callers may change it freely.
        BrandingSpec wAnswer = new BrandingSpec();
        wAnswer.setTopLogo(R.drawable.brand_banner);
        wAnswer.setTopLogoSize(30);
        wAnswer.setBackgroundColor("#EEEDF0");
        wAnswer.setFontColor("#000000");
        return wAnswer;
    }
}
