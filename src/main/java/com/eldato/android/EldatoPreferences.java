/*
 * Wraps the app's default SharedPreferences in one process-wide object that reads and writes typed
 * settings: login profiles, per-tenant branding, list layout per screen orientation,
 * image-annotation styling and help-tip state. The first getInstance call builds it and runs
 * initDefaults, which stores values only for keys that are still missing, so the string-to-int
 * readers further down find numbers. Credentials for profiles 0 to 4 sit under separate keys. Each
 * password is encrypted with its profile's tenant and user id as a prefix, so those ids must be
 * stored before the password is written. Every setter writes with apply, and apply updates the
 * in-memory map at once, so later reads on this object see the new value.
 */
package com.eldato.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import com.eldato.android.activity.ImageAnnotaterActivity;
import com.eldato.android.library.v2.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

import javax.crypto.SealedObject;

public class EldatoPreferences {

	/**
	 * Created on the first getInstance call and then reused, so only the first Context passed in
	 * is ever used.
	 */
	private static EldatoPreferences fInstance;
	/**
	 * Charset passed to URLEncoder and URLDecoder for the branding JSON values.
	 */
	private static String fEncoding = "UTF-8";
	private SharedPreferences fSharedPreferences;
	
	/**
	 * Later calls ignore their Context and return the instance built by the first call.
	 */
	public static EldatoPreferences getInstance(Context pBaseContext) {
		if (fInstance == null) {
			fInstance = new EldatoPreferences(pBaseContext);
		}
		return fInstance;		
	}

	private EldatoPreferences(Context pBaseContext) {
		super();
		this.fSharedPreferences = PreferenceManager.getDefaultSharedPreferences(pBaseContext);
		// Seeding runs before the instance is handed out, so the layout keys that the
		// Integer.valueOf readers parse already hold values.
		this.initDefaults(pBaseContext);
	}

	/**
	 * Keeps a space-separated list of ids: from an empty store, adding "a" then "b" gives " a" and
	 * then " a b". Ids are not checked for duplicates, so adding an id twice stores it twice.
	 */
	public void addConfirmedTip(String pTipID) {
		Editor wEditor = this.fSharedPreferences.edit();
		String wValue = this.getConfirmedTips() + " " + pTipID.trim();
		wEditor.putString(CONFIRMED_TIPS, wValue);
		wEditor.apply();		
	}
	
	public boolean alwaysShowTabs() {
		// When the key is absent, the fallback comes from the defaults object that CvFactory
		// builds.
		return this.fSharedPreferences.getBoolean(ALWAYS_SHOW_TABS_PREF, CvFactory.getInstance().newPreferenceDefaults().alwaysShowTabs());
	}
	
	/**
	 * This matches a whole id in the stored list, not a substring of one.
	 */
	public boolean isTipConfirmed(String pTipID) {
		// Worked case: the stored " a b" becomes " a b ", which contains " a " but not " ab ".
		// Because of the added trailing space, the last id in the list also matches.
		return (this.getConfirmedTips() + " ").contains(" " + pTipID.trim() + " ");
	}
	
	/**
	 * Returns null when nothing is stored for this tenant. The key is the prefix followed by the
	 * tenant id.
	 */
	public String[] getActionBarBackgroundColor(String pTenantId) {
		String[] wAnswer = null;
		String wSerialized = this.fSharedPreferences.getString(BRANDING_ACTION_BAR_BACKGROUND_COLOR + pTenantId, null);
		if (wSerialized != null) {
			// The trailing comma written by the setter produces no extra element, because
			// String.split drops trailing empty strings. For example, "x,y," splits back to two
			// values.
			String[] wRawValues = wSerialized.split(",");
			int wI = 0;
			wAnswer = new String[wRawValues.length];
			for (String w : wRawValues) {
				wAnswer[wI++] = w;
			}
		}
		return wAnswer;
	}
	
	public String getActionBarTitleTextColor(String pTenantId) {
		return this.fSharedPreferences.getString(BRANDING_ACTION_BAR_TITLE_TEXT_COLOR + pTenantId, null);
	}
	
	public void setActionBarBackgroundColor(String pTenantId, String[] pColor) {
		Editor wEditor = this.fSharedPreferences.edit();
		// A null or empty array leaves this null, and putting a null string removes the key, so
		// the getter then returns null.
		String wSerialized = null;
		if (pColor != null && pColor.length > 0) {
			wSerialized = "";
			for (String w : pColor) {
				// Each value gets a comma after it: {"x","y"} is stored as "x,y,".
				wSerialized += w + ",";
			}
		}
		wEditor.putString(BRANDING_ACTION_BAR_BACKGROUND_COLOR + pTenantId, wSerialized);
		wEditor.apply();
	}
	
	public void setActionBarTitleTextColor(String pTenantId, String pColor) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putString(BRANDING_ACTION_BAR_TITLE_TEXT_COLOR + pTenantId, pColor);
		wEditor.apply();
	}	
	
	public int getImageAnnotateLineColor() {
		return this.fSharedPreferences.getInt(IMAGE_ANNOTATE_LINE_COLOR, Color.RED);
	}
	
	public void setImageAnnotateLineColor(int pColor) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putInt(IMAGE_ANNOTATE_LINE_COLOR, pColor);
		wEditor.apply();
	}	
	
	public int getImageAnnotateLineThickness() {
		// The default thickness is a constant of the annotation activity.
		return this.fSharedPreferences.getInt(IMAGE_ANNOTATE_LINE_THICKNESS, ImageAnnotaterActivity.DEFAULT_LINE_THICKNESS);
	}
	
	public void setImageAnnotateLineThickness(int pSize) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putInt(IMAGE_ANNOTATE_LINE_THICKNESS, pSize);
		wEditor.apply();
	}	
	
	public int getImageAnnotateTextBackgroundColor() {
		return this.fSharedPreferences.getInt(IMAGE_ANNOTATE_TEXT_BACKGROUND_COLOR, Color.WHITE);
	}
	
	public void setImageAnnotateTextBackgroundColor(int pColor) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putInt(IMAGE_ANNOTATE_TEXT_BACKGROUND_COLOR, pColor);
		wEditor.apply();
	}
	
	public int getImageAnnotateTextForegroundColor() {
		return this.fSharedPreferences.getInt(IMAGE_ANNOTATE_TEXT_FOREGROUND_COLOR, Color.BLACK);
	}
	
	public void setImageAnnotateTextForegroundColor(int pColor) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putInt(IMAGE_ANNOTATE_TEXT_FOREGROUND_COLOR, pColor);
		wEditor.apply();
		
	}
	
	public int getImageAnnotateTextSize() {
		// 20 is the default text size used until a size is stored.
		return this.fSharedPreferences.getInt(IMAGE_ANNOTATE_TEXT_SIZE, 20);
	}
	
	public void setImageAnnotateTextSize(int pSize) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putInt(IMAGE_ANNOTATE_TEXT_SIZE, pSize);
		wEditor.apply();
	}
	
	private String getConfirmedTips() {
		return this.fSharedPreferences.getString(CONFIRMED_TIPS, "");
	}
	
	public boolean getDeferAllTips() {
		return this.fSharedPreferences.getBoolean(DEFER_ALL_TIPS, false);
	}
	
	public void setDeferAllTips(boolean pDeferAll) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putBoolean(DEFER_ALL_TIPS, pDeferAll);
		wEditor.apply();
	}
		
	public String getBarcodeMethod() {
		// "-1" is returned when no barcode method has been chosen.
		return this.fSharedPreferences.getString(BARCODE_PREF, "-1");
	}
	
	/**
	 * Returns an empty string when nothing is stored, since decoding the empty default gives "".
	 * Returns null only if the UTF-8 charset is rejected.
	 */
	public String getBrandingLauncherJSONString(String pTenantId) {
		String wAnswer = null;
		
		try {
			// The JSON is stored URL-encoded under the prefix plus the tenant id, so each tenant
			// has its own entry.
			String wEncoded = this.fSharedPreferences.getString(BRANDING_LAUNCHER_JSON_PREF + pTenantId, "");
			wAnswer = URLDecoder.decode(wEncoded, this.fEncoding);
		} catch (UnsupportedEncodingException wE) {
			wE.printStackTrace();
		}
		
		return wAnswer;
	}
	
	public void setBrandingLauncherJSONString(String pTenantId, String pJSON) {
		try {
			Editor wEditor = this.fSharedPreferences.edit();
			// The encode call here is undone by the URLDecoder call in the matching getter.
			String wEncoded = URLEncoder.encode(pJSON, this.fEncoding);
			wEditor.putString(BRANDING_LAUNCHER_JSON_PREF + pTenantId, wEncoded);
			wEditor.apply();
		} catch (UnsupportedEncodingException wE) {
			wE.printStackTrace();
		}		
	}
	
	public String getBrandingLoginJSONString(String pTenantId) {
		String wAnswer = null;
		
		try {
			// Same scheme as the launcher JSON but under a separate key prefix.
			String wEncoded = this.fSharedPreferences.getString(BRANDING_LOGIN_JSON_PREF + pTenantId, "");
			wAnswer = URLDecoder.decode(wEncoded, this.fEncoding);
		} catch (UnsupportedEncodingException wE) {
			wE.printStackTrace();
		}
		
		return wAnswer;
	}
	
	public void setBrandingLoginJSONString(String pTenantId, String pJSON) {
		try {
			Editor wEditor = this.fSharedPreferences.edit();
			String wEncoded = URLEncoder.encode(pJSON, this.fEncoding);
			wEditor.putString(BRANDING_LOGIN_JSON_PREF + pTenantId, wEncoded);
			wEditor.apply();
		} catch (UnsupportedEncodingException wE) {
			wE.printStackTrace();
		}		
	}
	
	public boolean getCacheNativeForms() {
		return this.fSharedPreferences.getBoolean(CACHE_NATIVE_FORMS_PREF, true);
	}
	
	public String getCrittercismId() {
		return this.fSharedPreferences.getString(CRITTERCISM_ID, null);
	}
	
	public void setCrittercismId(String pCrittercismId) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putString(CRITTERCISM_ID, pCrittercismId);
		wEditor.apply();
	}
	
	public String getDeviceDesc() {
		// "???" is returned only if initDefaults has not stored a description.
		return this.fSharedPreferences.getString(DEV_DESC_PREF, "???");
	}
		
	public Boolean getDiagnostics() {
		return this.fSharedPreferences.getBoolean(DIAGNOSTICS_PREF, false);
	}
	
	public String getFormFactor() {			
		// "-1" marks an unset form factor and is turned into null, which initDefaults checks for.
		String wResult = this.fSharedPreferences.getString(FORM_FACTOR, "-1");
		if (wResult.equals("-1")) {
			wResult = null;
		}
		return wResult;
	}
	
	public String getHostPath() {
		// Trimmed, so surrounding spaces typed into the setting do not reach the host path.
		return this.fSharedPreferences.getString(HOST_PATH_PREF, "").trim();
	}
	
	public String getHostPathDebug() {
		return this.fSharedPreferences.getString(HOST_PATH_DEBUG_PREF, "").trim();
	}
	
	public String getImageServiceURL() {
		return this.fSharedPreferences.getString(IMAGE_SERVICE_URL, "");
	}

	public String getLastDeviceId() {
		return this.fSharedPreferences.getString(LAST_DEVICE_ID, null);
	}
	
	public void setLastDeviceId(String pId) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putString(LAST_DEVICE_ID, pId);
		wEditor.apply();	
	}

	public Boolean getSavePasswordAllowed() {
		// The fallback comes from the CvFactory defaults, the same source alwaysShowTabs uses.
		return this.fSharedPreferences.getBoolean(SAVE_PASSWORD_ALLOWED_PREF, CvFactory.getInstance().newPreferenceDefaults().savePasswordAllowed());
	}
	
	public void setSavePasswordAllowed(Boolean pAllowed) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putBoolean(SAVE_PASSWORD_ALLOWED_PREF, pAllowed);
		wEditor.apply();
		// Turning saving off clears only the profile 0 password. The stored value then holds the
		// encrypted "tenant:user:" prefix with an empty password.
		if (!pAllowed) this.setPassword(0, "");
	}

	public boolean getUseDebugServer() {
		return this.fSharedPreferences.getBoolean(USE_DEBUG_SERVER_PREF, false);
	}

	/**
	 * Fills in only the keys whose value is still null, so values already chosen by the user are
	 * kept. It runs on every construction but writes nothing once every key is present.
	 */
	public void initDefaults(
			Context	pContext) {
		// The form factor is only used to build the device description. The screen-derived value
		// chosen below is never stored.
		String wFormFactor = this.getFormFactor();
		if (wFormFactor == null) {
			// Masks the screen-size bits and chooses index 3 for extra-large screens, 2 for large
			// and 1 otherwise. Element 0 of the array is never chosen here.
			if ((pContext.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				wFormFactor = pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value)[3];
			} else if ((pContext.getResources().getConfiguration().screenLayout
					& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
				wFormFactor = pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value)[2];
			} else {
				wFormFactor = pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value)[1];
			}
		}
		String wFormFactorDesc = "small";
		// Maps the chosen array entry to a word: index 3 gives "large", index 2 gives "medium",
		// anything else "small". An extra-large screen yields "Android device (large)".
		if (wFormFactor.equals(pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value)[3])) {
			wFormFactorDesc = "large";
		} else if (wFormFactor.equals(pContext.getResources().getStringArray(R.array.logon_preference_form_factor_value)[2])) {
			wFormFactorDesc = "medium";
		}
	
		Editor wEditor = this.fSharedPreferences.edit();
		// One editor collects all missing defaults, and it is applied at most once, at the end.
		boolean wMustCommit = false;
		EldatoPreferencesDefaults	wDfts = CvFactory.getInstance().newPreferenceDefaults();
		if (this.fSharedPreferences.getString(HOST_PATH_PREF, null) == null) {
			wEditor.putString(HOST_PATH_PREF, wDfts.getServerPath1());
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(DEV_DESC_PREF, null) == null) {
			wEditor.putString(DEV_DESC_PREF, "Android device (" + wFormFactorDesc + ")");
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(TENANT_ID_0_PREF, null) == null) {
			wEditor.putString(TENANT_ID_0_PREF, wDfts.getTenantId());
			wMustCommit = true;
		}
		// "2" is the default, and "1" is used below API level 9.
		if (this.fSharedPreferences.getString(TCP_PREF, null) == null) {
			String wDft = "2";
			// This compares the platform API level against the 2.3 release.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
				wDft = "1";
			}
			wEditor.putString(TCP_PREF, wDft);
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(LP_PORTRAIT_COLUMNS_TO_SHOW, null) == null) {
			// Layout values are stored as strings because the readers parse them with
			// Integer.valueOf.
			wEditor.putString(LP_PORTRAIT_COLUMNS_TO_SHOW, "-1");
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(LP_PORTRAIT_COLUMNS_ALWAYS_SHOW, null) == null) {
			wEditor.putString(LP_PORTRAIT_COLUMNS_ALWAYS_SHOW, "1");
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(LP_PORTRAIT_REGIONS_PER_ROW, null) == null) {
			wEditor.putString(LP_PORTRAIT_REGIONS_PER_ROW, "1");
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(LP_LANDSCAPE_COLUMNS_TO_SHOW, null) == null) {
			wEditor.putString(LP_LANDSCAPE_COLUMNS_TO_SHOW, "-1");
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(LP_LANDSCAPE_COLUMNS_ALWAYS_SHOW, null) == null) {
			wEditor.putString(LP_LANDSCAPE_COLUMNS_ALWAYS_SHOW, "1");
			wMustCommit = true;
		}
		if (this.fSharedPreferences.getString(LP_LANDSCAPE_REGIONS_PER_ROW, null) == null) {
			wEditor.putString(LP_LANDSCAPE_REGIONS_PER_ROW, "1");
			wMustCommit = true;
		}
		if (wMustCommit) wEditor.apply();
	}
	
	public Boolean getMultiTenant() {
		return this.fSharedPreferences.getBoolean(MULTI_TENANT_PREF, false);
	}
	
	public void setMultiTenant(boolean pEnabled) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putBoolean(MULTI_TENANT_PREF, pEnabled);
		wEditor.apply();
	}
	
	public int getNotificationCount() {
		return this.fSharedPreferences.getInt(NOTIFICATION_COUNT, 0);
	}
	
	public void setNotificationCount(int pCount) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putInt(NOTIFICATION_COUNT, pCount);
		wEditor.apply();
	}
	
	// Each password is stored encrypted together with
	// the tenant and user id of its profile.
	
	public String getPassword(int pProfileSelection) {
		// A missing profile 0 password falls back to the seed password from CvFactory, and other
		// missing profiles give "". A stored empty string skips every branch and is returned as
		// is.
		String wAnswer = this.fSharedPreferences.getString(this.getPasswordKey(pProfileSelection), null);
		if (wAnswer == null && pProfileSelection == 0) {
			wAnswer = CvFactory.getInstance().getSeedPassword();
		} else if (wAnswer == null) {
			wAnswer = "";
		} else if (wAnswer.length() > 0) {
			// Decoding gives "" when the stored tenant and user prefix no longer matches the
			// profile's current ids.
			wAnswer = this.decodePassword(pProfileSelection, wAnswer.trim());
			
			// Check the expiration date (30 days)
			Long wSavedDate = this.getPasswordSaveDate(pProfileSelection);
			// A save date of 0 means no date was recorded, so the password never expires.
			if (wSavedDate > 0) {
				// The L keeps the product in long: 30 days is 2,592,000,000 ms, which is more than
				// an int can hold.
				long wMillisInMonth = 1000L * 60 * 60 * 24 * 30;
				Date wNow = new Date();
				// Once more than 30 days have passed since saving, the password is cleared in
				// storage and the date is reset to 0. Both this call and later calls then return
				// "".
				if ((wNow.getTime() - wSavedDate) > wMillisInMonth) {
					wAnswer = "";
					this.setPassword(pProfileSelection, wAnswer);
					this.setPasswordSaveDate(pProfileSelection, 0);
				}
			}
		}
		return wAnswer;
	}
	
	/**
	 * The save date is renewed only when the user id or password changes. Resaving the same pair
	 * keeps the old date, so the 30-day limit still counts from the first save.
	 */
	public void setCredentials(int pProfileSelection, String pUserId, String pPassword) {
		String wPreviousUserId = this.getUserId(pProfileSelection);
		// Reading the previous password can itself clear it if it has expired. The comparison then
		// sees "" and sets a new date.
		String wPreviousPassword = this.getPassword(pProfileSelection);
		if (!wPreviousPassword.equals(pPassword) || !wPreviousUserId.equals(pUserId)) {
			this.setPasswordSaveDate(pProfileSelection, new Date().getTime());
		}		
		// The user id must be stored before the password, because encodePassword reads the stored
		// id to build the prefix. Reversing the order would embed the old id, and the next decode
		// would return "".
		this.setUserId(pProfileSelection, pUserId);
		this.setPassword(pProfileSelection, pPassword);
	}
	
	private void setPassword(int pProfileSelection, String pPassword) {
		Editor wEditor = this.fSharedPreferences.edit();
		// The password is trimmed before encryption, so leading and trailing spaces are never
		// kept.
		wEditor.putString(this.getPasswordKey(pProfileSelection), this.encodePassword(pProfileSelection, pPassword.trim()));
		wEditor.apply();	
	}
	
	public Long getPasswordSaveDate(int pProfileSelection) {
		// Returns 0 when no date is stored, which getPassword treats as never expiring.
		return this.fSharedPreferences.getLong(this.getPasswordSaveDateKey(pProfileSelection), 0);
	}	
	
	private void setPasswordSaveDate(int pProfileSelection, long pPasswordSaveDate) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putLong(this.getPasswordSaveDateKey(pProfileSelection), pPasswordSaveDate);
		wEditor.apply();	
	}
	
	public String getTenantId(int pProfileSelection) {
		return this.fSharedPreferences.getString(this.getTenantIdKey(pProfileSelection), "").trim();
	}	
	
	/**
	 * Changing a profile's tenant id makes its stored password decode to "", because the encrypted
	 * prefix holds the old tenant id.
	 */
	public void setTenantId(int pProfileSelection, String p) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putString(this.getTenantIdKey(pProfileSelection), p);
		wEditor.apply();	
	}
	
	public int getTenantProfileSelection() {
		// -1 means no profile has been chosen. The fallback picks the first of profiles 1 to 4
		// with a non-empty tenant id, or 1 if none has one. Profile 0 is never picked by this
		// fallback.
		int wAnswer = this.fSharedPreferences.getInt(TENANT_PROFILE_SELECTION_PREF, -1);
		if (wAnswer == -1) {
			if (this.getTenantId(1).length() > 0) {
				wAnswer = 1;
			} else if (this.getTenantId(2).length() > 0) {
				wAnswer = 2;
			} else if (this.getTenantId(3).length() > 0) {
				wAnswer = 3;
			} else if (this.getTenantId(4).length() > 0) {
				wAnswer = 4;
			} else {
				wAnswer = 1;
			}
		}
		return wAnswer;
	}
	
	public void setTenantProfileSelection(int p) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putInt(TENANT_PROFILE_SELECTION_PREF, p);
		wEditor.apply();
	}
	
	public String getUserId(int pProfileSelection) {
		String wDefault = "";
		if (pProfileSelection == 0) {
			// Only profile 0 falls back to a seed user id from CvFactory. The other profiles
			// default to "".
			wDefault = CvFactory.getInstance().getSeedUserID();
		}
		return this.fSharedPreferences.getString(this.getUserIdKey(pProfileSelection), wDefault).trim();
	}	
	
	private void setUserId(int pProfileSelection, String p) {
		Editor wEditor = this.fSharedPreferences.edit();
		wEditor.putString(this.getUserIdKey(pProfileSelection), p);
		wEditor.apply();	
	}
	
	public Integer linkAllFields() {
		return CvFactory.getInstance().newPreferenceDefaults().linkAllFields();
	}
	
	public int getListPrefNoToAlwaysShow(int pOrientation) {
		int wAnswer;
		if (pOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Expects initDefaults to have stored this key. If it is absent, the "" default makes
			// Integer.valueOf throw NumberFormatException.
			wAnswer = Integer.valueOf(this.fSharedPreferences.getString(LP_LANDSCAPE_COLUMNS_ALWAYS_SHOW, ""));
		} else {
			wAnswer = Integer.valueOf(this.fSharedPreferences.getString(LP_PORTRAIT_COLUMNS_ALWAYS_SHOW, ""));
		}
		return wAnswer;
	}

	public int getListPrefNoToShow(int pOrientation) {
		int wAnswer;
		if (pOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// The seeded value here is "-1", which this method returns unchanged.
			wAnswer = Integer.valueOf(this.fSharedPreferences.getString(LP_LANDSCAPE_COLUMNS_TO_SHOW, ""));
		} else {
			wAnswer = Integer.valueOf(this.fSharedPreferences.getString(LP_PORTRAIT_COLUMNS_TO_SHOW, ""));
		}
		return wAnswer;		
	}	
	
	public boolean getListPrefOnePerRow(int pOrientation) {
		boolean wAnswer;
		// The one-column flag is read only when exactly one region per row is set. For any other
		// count the answer is false, whatever is stored.
		if (this.getListPrefRegionsPerRow(pOrientation) != 1) {
			wAnswer = false;
		} else {
			if (pOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				wAnswer = this.fSharedPreferences.getBoolean(LP_LANDSCAPE_ONE_COLUMN_PER_ROW, true);
			} else {
				wAnswer = this.fSharedPreferences.getBoolean(LP_PORTRAIT_ONE_COLUMN_PER_ROW, true);
			}
		}
		return wAnswer;		
	}	
	
	public int getListPrefRegionsPerRow(int pOrientation) {
		int wAnswer;
		if (pOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Unlike the column readers, this one has its own "1" default, so a missing key cannot
			// make the parse fail.
			wAnswer = Integer.valueOf(this.fSharedPreferences.getString(LP_LANDSCAPE_REGIONS_PER_ROW, "1"));
		} else {
			wAnswer = Integer.valueOf(this.fSharedPreferences.getString(LP_PORTRAIT_REGIONS_PER_ROW, "1"));
		}
		return wAnswer;		
	}
		
	public boolean getListPrefShowLabels(int pOrientation) {
		boolean wAnswer;
		if (pOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			wAnswer = this.fSharedPreferences.getBoolean(LP_LANDSCAPE_INCLUDE_LABEL, true);
		} else {
			wAnswer = this.fSharedPreferences.getBoolean(LP_PORTRAIT_INCLUDE_LABEL, true);
		}
		return wAnswer;		
	}	
	
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener p) {
		// Listeners see changes made through this class and elsewhere, since they hook the same
		// preference store.
		this.fSharedPreferences.registerOnSharedPreferenceChangeListener(p);
	}
	
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener p) {
		this.fSharedPreferences.unregisterOnSharedPreferenceChangeListener(p);
	}	
	
	private String decodePassword(int pProfileSelection, String pPassword) {
		// The password is returned only when the decrypted text starts with "tenant:user:" for the
		// profile's current ids, and "" in every other case.
		String wAnswer = "";
		String wWork = this.decryptString(pPassword);
		// A null result from decryption is treated as an empty string so startsWith cannot fail.
		if (wWork == null) wWork = "";
		String wTestNew = 
				this.getTenantId(pProfileSelection) + ":" +
						this.getUserId(pProfileSelection) + ":";
		// Worked case: tenant "t1" and user "bob" give the prefix "t1:bob:", and the decrypted
		// "t1:bob:pw" yields "pw".
		if (wWork.startsWith(wTestNew)) {
			wAnswer = wWork.substring(wTestNew.length());
		}
		return wAnswer;		
	}
	
	private String decryptString(String pBase64String) {
		String wAnswer = "";
		// Blank input skips decryption and yields "".
		if (pBase64String != null && pBase64String.trim().length() > 0) {
			SealedObject wSO = (SealedObject)CvBase64Helper.fromBase64String(pBase64String);
			wAnswer = (String)CvBase64Helper.fromSealedObject(wSO);
		}		
		return wAnswer;
	}

	private String encodePassword(int pProfileSelection, String pPassword) {
		// Builds "tenant:user:password" from the stored ids, the inverse of the check in
		// decodePassword.
		return this.encryptString(this.getTenantId(pProfileSelection) + ":" +
			this.getUserId(pProfileSelection) + ":" + pPassword);
	}
	
	private String encryptString(String pString) {
		SealedObject wSO = CvBase64Helper.toSealedObject(pString);
		return CvBase64Helper.toBase64String(wSO);
	}
	
	/**
	 * Selections outside 0 to 4 map to an empty key. The four key helpers below follow the same
	 * pattern.
	 */
	private String getPasswordKey(int pProfileSelection) {
		String wKey = "";
		if (pProfileSelection == 0) {
			wKey = EldatoPreferences.PASSWORD_0_PREF;
		} else if (pProfileSelection == 1) {
			wKey = EldatoPreferences.PASSWORD_1_PREF;
		} else if (pProfileSelection == 2) {
			wKey = EldatoPreferences.PASSWORD_2_PREF;
		} else if (pProfileSelection == 3) {
			wKey = EldatoPreferences.PASSWORD_3_PREF;
		} else if (pProfileSelection == 4) {
			wKey = EldatoPreferences.PASSWORD_4_PREF;
		}
		return wKey;				
	}
	
	private String getPasswordSaveDateKey(int pProfileSelection) {
		String wKey = "";
		if (pProfileSelection == 0) {
			wKey = EldatoPreferences.PASSWORD_SAVE_DATE_0_PREF;
		} else if (pProfileSelection == 1) {
			wKey = EldatoPreferences.PASSWORD_SAVE_DATE_1_PREF;
		} else if (pProfileSelection == 2) {
			wKey = EldatoPreferences.PASSWORD_SAVE_DATE_2_PREF;
		} else if (pProfileSelection == 3) {
			wKey = EldatoPreferences.PASSWORD_SAVE_DATE_3_PREF;
		} else if (pProfileSelection == 4) {
			wKey = EldatoPreferences.PASSWORD_SAVE_DATE_4_PREF;
		}
		return wKey;				
	}
	
	private String getTenantIdKey(int pProfileSelection) {
		String wKey = "";
		if (pProfileSelection == 0) {
			wKey = EldatoPreferences.TENANT_ID_0_PREF;
		} else if (pProfileSelection == 1) {
			wKey = EldatoPreferences.TENANT_ID_1_PREF;
		} else if (pProfileSelection == 2) {
			wKey = EldatoPreferences.TENANT_ID_2_PREF;
		} else if (pProfileSelection == 3) {
			wKey = EldatoPreferences.TENANT_ID_3_PREF;
		} else if (pProfileSelection == 4) {
			wKey = EldatoPreferences.TENANT_ID_4_PREF;
		}
		return wKey;				
	}
	
	private String getUserIdKey(int pProfileSelection) {
		String wKey = "";
		if (pProfileSelection == 0) {
			wKey = EldatoPreferences.USER_ID_0_PREF;
		} else if (pProfileSelection == 1) {
			wKey = EldatoPreferences.USER_ID_1_PREF;
		} else if (pProfileSelection == 2) {
			wKey = EldatoPreferences.USER_ID_2_PREF;
		} else if (pProfileSelection == 3) {
			wKey = EldatoPreferences.USER_ID_3_PREF;
		} else if (pProfileSelection == 4) {
			wKey = EldatoPreferences.USER_ID_4_PREF;
		}
		return wKey;				
	}
	
	/**
	 * These strings are the names stored on the device. Renaming one makes any value already saved
	 * under the old name unreachable.
	 */
	public static final String TCP_PREF = "tcpPref";
	public static final String DIAGNOSTICS_PREF = "diagnosticsPref";
	public static final String CRITTERCISM_ID = "crittercismIdAndroid";
	public static final String FORM_FACTOR = "formFactor";
	public static final String HOST_PATH_PREF = "hostPathPref";
	public static final String HOST_PATH_DEBUG_PREF = "hostPathDebugPref";
	public static final String MULTI_TENANT_PREF = "multiTenantPref";
	/**
	 * The profile 0 keys have no number suffix, while profiles 1 to 4 use "_n".
	 */
	public static final String TENANT_ID_0_PREF = "tenantIdPref";
	public static final String TENANT_ID_1_PREF = "tenantId_1Pref";
	public static final String TENANT_ID_2_PREF = "tenantId_2Pref";
	public static final String TENANT_ID_3_PREF = "tenantId_3Pref";
	public static final String TENANT_ID_4_PREF = "tenantId_4Pref";
	public static final String TENANT_PROFILE_SELECTION_PREF = "tenantProfileSelectionPref";
	public static final String USER_ID_0_PREF = "userIdPref";
	public static final String USER_ID_1_PREF = "userId_1Pref";
	public static final String USER_ID_2_PREF = "userId_2Pref";
	public static final String USER_ID_3_PREF = "userId_3Pref";
	public static final String USER_ID_4_PREF = "userId_4Pref";
	public static final String SAVE_PASSWORD_ALLOWED_PREF = "savePasswordAllowedPref";
	public static final String PASSWORD_0_PREF = "passwordPref";
	public static final String PASSWORD_1_PREF = "password_1Pref";
	public static final String PASSWORD_2_PREF = "password_21Pref";
	public static final String PASSWORD_3_PREF = "password_3Pref";
	public static final String PASSWORD_4_PREF = "password_4Pref";
	public static final String PASSWORD_SAVE_DATE_0_PREF = "passwordSaveDatePref";
	public static final String PASSWORD_SAVE_DATE_1_PREF = "passwordSaveDate_1Pref";
	public static final String PASSWORD_SAVE_DATE_2_PREF = "passwordSaveDate_2Pref";
	public static final String PASSWORD_SAVE_DATE_3_PREF = "passwordSaveDate_3Pref";
	public static final String PASSWORD_SAVE_DATE_4_PREF = "passwordSaveDate_4Pref";
	public static final String CACHE_NATIVE_FORMS_PREF = "cacheNativeFormsPref";
	public static final String BARCODE_PREF = "barcodePref";
	public static final String ALWAYS_SHOW_TABS_PREF = "alwaysShowTabsPref";
	public static final String CONFIRMED_TIPS = "confirmedTipsPref";
	public static final String DEFER_ALL_TIPS = "deferAllTipsPref";
	public static final String DEV_DESC_PREF = "deviceDescPref";
	public static final String NOTIFICATION_COUNT = "notificationCountPref";
	public static final String USE_DEBUG_SERVER_PREF = "debugServerPref";
	public static final String LP_LANDSCAPE_COLUMNS_TO_SHOW = "list_preference_landscape_columns_to_show";
	public static final String LP_LANDSCAPE_COLUMNS_ALWAYS_SHOW = "list_preference_landscape_rows_always_show";
	public static final String LP_LANDSCAPE_REGIONS_PER_ROW = "list_preference_landscape_regions_per_row";
	public static final String LP_LANDSCAPE_ONE_COLUMN_PER_ROW = "list_preference_landscape_one_column_per_row";
	public static final String LP_LANDSCAPE_INCLUDE_LABEL = "list_preference_landscape_include_label";
	public static final String LP_PORTRAIT_COLUMNS_TO_SHOW = "list_preference_portrait_columns_to_show";
	public static final String LP_PORTRAIT_COLUMNS_ALWAYS_SHOW = "list_preference_portrait_rows_always_show";
	public static final String LP_PORTRAIT_REGIONS_PER_ROW = "list_preference_portrait_regions_per_row";
	public static final String LP_PORTRAIT_ONE_COLUMN_PER_ROW = "list_preference_portrait_one_column_per_row";
	public static final String LP_PORTRAIT_INCLUDE_LABEL = "list_preference_portrait_include_label";
	public static final String IMAGE_SERVICE_URL = "imageServiceURLPref";
	/**
	 * Keys ending in "-" are prefixes. Each getter or setter appends the tenant id to form the
	 * full key.
	 */
	public static final String BRANDING_LAUNCHER_JSON_PREF = "brandingLauncherJSON-";
	public static final String BRANDING_LOGIN_JSON_PREF = "brandingLoginJSON-";
	public static final String BRANDING_ACTION_BAR_BACKGROUND_COLOR = "brandingActionBarBackgroundColor-";
	public static final String BRANDING_ACTION_BAR_TITLE_TEXT_COLOR = "brandingActionBarTitleTextColor-";
	public static final String IMAGE_ANNOTATE_LINE_COLOR = "image_annotate_line_color";
	public static final String IMAGE_ANNOTATE_LINE_THICKNESS = "image_annotate_line_thickness";
	public static final String IMAGE_ANNOTATE_TEXT_BACKGROUND_COLOR = "image_annotate_text_background_color";
	public static final String IMAGE_ANNOTATE_TEXT_FOREGROUND_COLOR = "image_annotate_text_foreground_color";
	public static final String IMAGE_ANNOTATE_TEXT_SIZE = "image_annotate_text_size";
	public static final String LAST_DEVICE_ID = "lastDeviceIdPref";
}
