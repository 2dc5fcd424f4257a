/*
 * Shows the preferences screen, limits radius entry to digits, opens an UpdateDialog from the
 * update entry, and resets NearHomeStore whenever the home location preference changes.
 */
package com.selrafen.bitcoinmap;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;

import com.google.android.gms.maps.model.LatLng;

public class SettingsActivity extends PreferenceActivity
		implements SharedPreferences.OnSharedPreferenceChangeListener
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		EditTextPreference editTextPref = (EditTextPreference) findPreference("pref_key_radius");
		// Number-only input keeps the radius to digits, which the Integer.parseInt calls on
		// pref_key_radius in NearFragment and NearHomeStore read back.
		editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		
		Preference updatePref = findPreference("pref_key_update");
		updatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference arg0)
			{
				new UpdateDialog().show(getFragmentManager(), "UpdateDialog");
				// Returning false does not consume the click, so the preference's default handling
				// still runs.
				return false;
			}
		});
		// The activity listens to the same shared preferences it shows, from creation onward.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * A new home location ("lat;lon") starts the home watcher over; a cleared one stops it.
	 */
	public void onSharedPreferenceChanged(SharedPreferences preferences, String key)
	{
		if (!"pref_key_home_location".equals(key))
			return;
		// "45.1;9.2" splits into two parts, while an empty value gives one part and so passes null
		// to init.
		String[] home = preferences.getString(key, "").split(";");
		NearHomeStore.get(getApplicationContext()).init(home.length < 2 ? null
				: new LatLng(Double.parseDouble(home[0]), Double.parseDouble(home[1])));
	}
}
