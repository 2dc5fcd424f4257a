package com.selrafen.bitcoinmap;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class SettingsActivity extends PreferenceActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		EditTextPreference editTextPref = (EditTextPreference) findPreference("pref_key_radius");
		// Numeric keyboard, because the radius is read back with Integer.parseInt as whole
		// kilometres.
		editTextPref.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		
		Preference updatePref = (Preference) findPreference("pref_key_update");
		// Opens the update dialog. Returning false leaves the default click handling in place.
		updatePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			public boolean onPreferenceClick(Preference arg0)
			{
				DialogFragment updateDialog = new UpdateDialog();
				FragmentManager fm = updateDialog.getFragmentManager(); 
				updateDialog.show(fm, "UpdateDialog");
				return false;
			}
		});
	}
}
