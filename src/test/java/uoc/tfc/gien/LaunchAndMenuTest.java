/*
 * Checks the app's entry points. The launcher activity is expected to route to the main menu, or
 * straight to the map when CoreService is listed among running services. Each main-menu button is
 * expected to open its screen, show the About dialog, or finish the activity. click is also used
 * by FavouritesTest to press buttons by their label.
 */
package uoc.tfc.gien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uoc.tfc.gien.ui.ConnectToServerActivity;
import uoc.tfc.gien.ui.FavoritesListActivity;
import uoc.tfc.gien.ui.MainActivity;
import uoc.tfc.gien.ui.MapActivity;
import uoc.tfc.gien.ui.PreferencesActivity;
import uoc.tfc.gien.ui.StoredGiesListActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndMenuTest {

	/** Taps the view showing the string text, as the user does. */
	static void click(Activity activity, int text) {
		// Searches the whole window for views showing that text, as a user finds a label, and
		// clicks the first match. A label shown nowhere throws IndexOutOfBoundsException. When two
		// views share the text, only the first one found is clicked.
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Opens the app from the launcher and returns the screen it routes to. */
	private static String launch() {
		// Built as the launcher builds it: ACTION_MAIN with CATEGORY_LAUNCHER.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(Phone.app(), StartPointActivity.class);
		Activity start = Robolectric.buildActivity(StartPointActivity.class, launcher).setup().get();
		// StartPointActivity is expected to finish as soon as it routes, so the result is
		// whichever activity it started.
		assertTrue(start.isFinishing());
		return Phone.nextActivity().getComponent().getClassName();
	}

	@Test
	public void launcherOpensMainMenuOrTheMapWhenCoreServiceRuns() {
		assertEquals(MainActivity.class.getName(), launch());

		// The ActivityManager shadow now reports CoreService as running, so the second launch is
		// expected to go to MapActivity instead of the main menu.
		ActivityManager.RunningServiceInfo core = new ActivityManager.RunningServiceInfo();
		core.service = new ComponentName(Phone.app(), CoreService.class);
		ActivityManager am = (ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setServices(Collections.singletonList(core));
		assertEquals(MapActivity.class.getName(), launch());
	}

	@Test
	public void mainMenuButtonsOpenTheirScreensTheAboutDialogAndExit() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// buttons and screens are paired by index: buttons[i] must open screens[i].
		int[] buttons = {R.string.main_connect, R.string.main_favourites, R.string.main_offline, R.string.main_settings};
		Class<?>[] screens = {ConnectToServerActivity.class, FavoritesListActivity.class,
				StoredGiesListActivity.class, PreferencesActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			click(main, buttons[i]);
			assertEquals(screens[i].getName(), Phone.nextActivity().getComponent().getClassName());
		}

		click(main, R.string.main_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(Phone.string(R.string.app_name), shadowOf(about).getTitle().toString());

		// Exit is pressed last because it finishes the main activity the other clicks need.
		click(main, R.string.main_exit);
		assertTrue(main.isFinishing());
	}
}
