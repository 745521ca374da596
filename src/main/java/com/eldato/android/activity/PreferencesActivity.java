/*
 * Logon preference screen loaded from a layout resource. onCreate removes the customer category
 * when the defaults exclude it or MDM supplies a tenant id. The summaries of the four tenant id
 * preferences show each profile's tenant id. They are refreshed in onResume and on any shared
 * preference change while the activity is in the foreground, because the listener is registered in
 * onResume and removed in onPause.
 */
package com.eldato.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoPreferences;
import com.eldato.android.EldatoPreferencesDefaults;
import com.eldato.android.CvFactory;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.PreferencesActivityV2;

public class PreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static Class<?> intentClass () {
		return PreferencesActivityV2.class;
	}
	@Override
	public void onSharedPreferenceChanged ( SharedPreferences pSharedPreferences, String key ) {
		// Refresh the summaries on any change, whatever the key
		setSummary();
	}

	@Override
	protected void onCreate ( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		// Initialize the preferences before loading the preference layout
		EldatoPreferences.getInstance(this);   
		addPreferencesFromResource(R.layout.activity_logon_preferences);
		
		//
		// Apply hide parameters
		//
		EldatoPreferencesDefaults wDfts = CvFactory.getInstance().newPreferenceDefaults();
		PreferenceScreen wPreferenceScreen = (PreferenceScreen) findPreference("logonPreferenceScreen");
		// Either condition alone removes the whole customer category from the screen.
		if (!wDfts.includeCustomerCategory() || AndroidApplicationProvider.getInstance().getMdmTenantID(this) != null) {
			// Hide the customer category when it is excluded or the
			// tenant id is set from MDM
			PreferenceCategory wC = (PreferenceCategory) wPreferenceScreen.findPreference("logonPreferenceCategoryCustomer");
			wPreferenceScreen.removePreference(wC);
		
		}
		if (!wDfts.includeStyleCategory()) {
		}
		if (!wDfts.includeBarCodePref()) {
		}
	}

	@Override
	protected void onResume () {
		super.onResume();
		setSummary();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause () {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	//
	// Shows the tenant id of each profile as its summary
	//
	private void setSummary () {
		EldatoPreferences wCP = EldatoPreferences.getInstance(getBaseContext());
		setTenantSummary(wCP, "tenantId_1Pref", 1);
		setTenantSummary(wCP, "tenantId_2Pref", 2);
		setTenantSummary(wCP, "tenantId_3Pref", 3);
		setTenantSummary(wCP, "tenantId_4Pref", 4);
	}
	/**
	 * Does nothing if the preference is not found. Otherwise it shows the profile's tenant id, for
	 * example "Profile 2: T7", or "Profile 2: NOT ASSIGNED" when the stored tenant id has zero
	 * length.
	 */
	private void setTenantSummary(EldatoPreferences pCP, String pName, int pProfileSelection) {
		EditTextPreference wETP = (EditTextPreference) findPreference(pName);
		if (wETP != null) {
			String wT = pCP.getTenantId(pProfileSelection);
			if (wT.length() > 0) {
				wETP.setSummary("Profile " + pProfileSelection + ": " + wT);
			} else {
				wETP.setSummary("Profile " + pProfileSelection + ": NOT ASSIGNED");
			} 
		} 
	}

}
