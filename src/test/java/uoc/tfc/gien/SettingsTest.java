/*
 * Opens the stored GIE list, taps the installed sample and records the CoreService intent this
 * starts. It then opens the preferences screen and checks the switches' default states.
 * CoreService is started once, destroyed, then started again after two taps, so each start reads
 * the settings as they stand then.
 */
package uoc.tfc.gien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.TwoStatePreference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import uoc.tfc.gien.ui.PreferencesActivity;
import uoc.tfc.gien.ui.StoredGiesListActivity;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SettingsTest {

	private PreferenceActivity settings;
	private Intent core;

	@Before
	public void setUp() throws Exception {
		// Makes the list's AsyncTasks finish before the row is tapped.
		Phone.inlineAsyncTasks();
		Phone.install("sample");
		Activity list = Robolectric.buildActivity(StoredGiesListActivity.class).setup().get();
		Phone.tap((ListView) list.findViewById(android.R.id.list), 0);
		Phone.idle();
		// The intent is kept so CoreService can be started from it twice in the test.
		core = Phone.nextService();
		settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		Phone.idle();
	}

	private boolean shown(String key) {
		return ((TwoStatePreference) settings.findPreference(key)).isChecked();
	}

	/** Taps the preference's row on the settings screen. */
	private void tap(String key) {
		// The preference's order is used as the row position on the list.
		Phone.tap(settings.getListView(), settings.findPreference(key).getOrder());
	}

	@Test
	public void settingsShowTheirDefaultsAndCoreServiceReadsTheSwitchedOnesWhenItStarts() {
		assertTrue(shown("allow_sound_notifications"));
		assertFalse(shown("low_gps_refresh"));
		assertTrue(shown("low_network_use"));
		ServiceController<CoreService> service = Phone.startCore(core);
		// With low_gps_refresh off the service uses 3000; with it on, 10000.
		assertEquals(3000, service.get().getGPSRefreshInterval());
		assertTrue(Phone.app().isSoundNotifications());
		// Destroyed before the next start so the second start reads the changed settings.
		service.destroy();

		tap("low_gps_refresh");
		tap("allow_sound_notifications");
		assertTrue(shown("low_gps_refresh"));
		service = Phone.startCore(core);
		assertEquals(10000, service.get().getGPSRefreshInterval());
		assertFalse(Phone.app().isSoundNotifications());
		service.destroy();
	}
}
