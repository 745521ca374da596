/*
 * Preference screen for list panel layout. It enables each orientation's one-column-per-row
 * checkbox only while that orientation's regions-per-row value is 1. Enablement is recomputed in
 * onResume and on every preference change. The change listener is registered in onResume and
 * removed in onPause, so it only runs while the screen is in the foreground.
 */
package com.eldato.android.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.eldato.android.EldatoPreferences;
import com.eldato.android.library.v2.R;
import com.eldato.android.v2.activity.ListPanelPreferencesActivityV2;

public class ListPanelPreferencesActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Returns the raw class ListPanelPreferencesActivityV2.
   */
  public static Class intentClass() { return ListPanelPreferencesActivityV2.class;}

  @Override
  public void onSharedPreferenceChanged(SharedPreferences pSharedPreferences, String key) {
    // Every change recomputes both orientations, whatever key changed.
    setEnablement();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is applied before super.onCreate so that it is in place when the window is
    // created.
    CvActivityUtil.applyTheme(this);
    super.onCreate(savedInstanceState);
    // Called only for its effect; the returned instance is not kept.
    EldatoPreferences.getInstance(this);
    addPreferencesFromResource(R.layout.panel_list_preferences);
  }

  @Override
  protected void onResume() {
    super.onResume();
    setEnablement();
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  private void setEnablement() {
    ListPreference wRegionsPerRowP = (ListPreference) findPreference("list_preference_portrait_regions_per_row");
    // The stored list value must be a numeric string; a non-numeric or null value makes
    // Integer.valueOf throw NumberFormatException.
    int wRegionsPerRow = Integer.valueOf(wRegionsPerRowP.getValue());
    CheckBoxPreference wCBP = (CheckBoxPreference) findPreference("list_preference_portrait_one_column_per_row");
    if (wRegionsPerRow == 1) {
      wCBP.setEnabled(true);
    } else {
      wCBP.setEnabled(false);
    }

    wRegionsPerRowP = (ListPreference) findPreference("list_preference_landscape_regions_per_row");
    wRegionsPerRow = Integer.valueOf(wRegionsPerRowP.getValue());
    wCBP = (CheckBoxPreference) findPreference("list_preference_landscape_one_column_per_row");
    if (wRegionsPerRow == 1) {
      wCBP.setEnabled(true);
    } else {
      wCBP.setEnabled(false);
    }
  }
}
