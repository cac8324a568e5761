/*
 * Shows the settings screen and keeps two checkbox preferences in step with the "CONFIG" store: on
 * creation each box is set from its CONFIG flag, and on any preference click both box values are
 * copied back under the CONFIG keys.
 */
package com.selvotro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class SettingActivity extends PreferenceActivity{
	
	private SharedPreferences preferencess;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settting);
		preferencess=getBaseContext().getSharedPreferences("CONFIG",MODE_PRIVATE);
		((CheckBoxPreference)findPreference("isAutoLogin")).setChecked(preferencess.getBoolean("AUTO_LOING_STATE", false));
		((CheckBoxPreference)findPreference("power_update")).setChecked(preferencess.getBoolean("StartUpdate", false));
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		// Reads the values each checkbox keeps under its own key, defaulting to false.
		boolean isAutoLogin=preference.getSharedPreferences().getBoolean("isAutoLogin", false);
		boolean power_update=preference.getSharedPreferences().getBoolean("power_update", false);
		synchronized (preferencess) {
			SharedPreferences.Editor editor = preferencess.edit();
			editor.putBoolean("AUTO_LOING_STATE", isAutoLogin);
			editor.putBoolean("StartUpdate", power_update);
			editor.commit();
		}
		
		// Returning false leaves normal click handling in place.
		return false;
	}
}
