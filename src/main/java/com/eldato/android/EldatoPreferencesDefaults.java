package com.eldato.android;

/**
 * Each method returns a constant, so a setting changes only by overriding that method.
 */
public class EldatoPreferencesDefaults {

	// These values can be overridden in a descendant of this class, if needed.

	public boolean alwaysShowTabs() {
		return false;
	}
	
	public String getServerPath1() {
		return "https://www.server-one.example";
	}
	public String getServerPath2() {
		return "https://www.server-two.example";
	}
	
	public String getThemeDefault() {
		return "-1";
	}
	
	public String getPlayStoreURL() {
		return "com.eldato.android.v2";
	}
	
	public String getTenantId() {
		return null;
	}
	
	public boolean includeCustomerCategory() {
		return true;
	}
	
	public boolean includeStyleCategory() {
		return true;
	}
	
	public boolean includeBarCodePref() {
		return true;
	}
	
	public boolean isWhiteLabeled() {
		return false;
	}

	public boolean savePasswordAllowed() {
		return true;
	}
	
	public Integer linkAllFields() {
		return  null;
	}
	
	/**
	 * Return 0 for the default background, or any other Android color integer.
	 */
	public int getLoginBackgroundColor() {
		return 0;
	}
}
