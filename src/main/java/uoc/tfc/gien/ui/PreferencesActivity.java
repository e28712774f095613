package uoc.tfc.gien.ui;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import uoc.tfc.gien.R;

/**
 * Settings screen. The keys and default values in res/xml/preferences.xml are the ones
 * CoreService reads, so an unset preference shows the value the service uses.
 */
@SuppressWarnings("deprecation")
public class PreferencesActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
