/*
 * Drives the favourites screens through their UI under Robolectric. setUp reaches
 * FavoritesListActivity from the main menu, and each test adds, edits, deletes or rejects entries
 * through the add/edit form and the row context menu, then reads the list back. All helpers share
 * the one ActivityController in screen, so every save is followed by a pause and resume of that
 * controller before the rows are read. The tests expect one entry, test6, to be in the list before
 * anything is added. The first test also runs a local GieServer on a free port to check that
 * tapping a favourite loads its GIE.
 */
package uoc.tfc.gien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import gieserver.GieServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import uoc.tfc.gien.ui.FavoriteActivity;
import uoc.tfc.gien.ui.FavoritesListActivity;
import uoc.tfc.gien.ui.MainActivity;
import uoc.tfc.gien.ui.MapActivity;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	private ActivityController<FavoritesListActivity> screen;

	@Before
	public void setUp() {
		Phone.inlineAsyncTasks();
		// The list screen is built from the intent that the main menu's Favourites button
		// produced, so it starts the way a user reaches it.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		LaunchAndMenuTest.click(main, R.string.main_favourites);
		screen = Robolectric.buildActivity(FavoritesListActivity.class, Phone.nextActivity()).setup();
	}

	/** Taps the list screen's add button and opens the form it starts. */
	private Activity addForm() {
		LaunchAndMenuTest.click(screen.get(), R.string.add_favourite);
		return Phone.open(Phone.nextActivity());
	}

	private ListView list() {
		return screen.get().getListView();
	}

	/** The rows' first lines, as shown. */
	private String rows() {
		// Each row view is built fresh from the adapter with no recycled view, and its text1 is
		// read. Rows are joined with commas and no spaces, so two rows give "Sample,test6" and an
		// empty list gives "".
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list().getCount(); i++) {
			TextView row = list().getAdapter().getView(i, null, list()).findViewById(android.R.id.text1);
			names.append(i == 0 ? "" : ",").append(row.getText());
		}
		return names.toString();
	}

	/** Fills the form and taps Save; the list screen comes back to the front. */
	private void save(Activity form, String name, String url) {
		((EditText) form.findViewById(R.id.editTextName)).setText(name);
		((EditText) form.findViewById(R.id.editTextURL)).setText(url);
		// rows() is only read after the pause and resume that follow, which replay the list screen
		// coming back to the front once the form has saved.
		LaunchAndMenuTest.click(form, R.string.save);
		screen.pause().resume();
	}

	/** Long-presses the row and picks the context menu item titled item. */
	private void longPress(int position, int item) {
		// The menu is built directly rather than through a touch gesture. onCreateContextMenu
		// fills a fresh ContextMenuBuilder for the row, with position passed as both position and
		// id. The item whose title equals the string resource then goes to onContextItemSelected.
		// If no title matches, nothing is selected and the caller's later asserts fail.
		ContextMenuBuilder menu = new ContextMenuBuilder(screen.get());
		screen.get().onCreateContextMenu(menu, list(),
				new AdapterView.AdapterContextMenuInfo(null, position, position));
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(Phone.string(item))) {
				screen.get().onContextItemSelected(menu.getItem(i));
			}
		}
	}

	@Test
	public void listShowsSeededAndAddedFavouritesAndTapLoadsThatGie() throws Exception {
		// Port 0 lets the system pick a free port, and the URL saved below is built from the port
		// actually bound. The server is stopped in finally even when an assert fails.
		HttpServer server = GieServer.start(0, new File("stubs/gies"));
		try {
			Activity form = addForm();
			assertEquals("", Phone.text(form, R.id.editTextName));
			((EditText) form.findViewById(R.id.editTextUsername)).setText("bob");
			save(form, "Sample", "localhost:" + server.getAddress().getPort() + "/sample");
			assertEquals(Phone.string(R.string.favorite_saved_successfully), ShadowToast.getTextOfLatestToast());
			assertTrue(form.isFinishing());
			// The new entry is expected first, ahead of test6. getListReg().get(0) is expected to
			// be that same entry, holding the username typed into the form.
			assertEquals("Sample,test6", rows());
			assertEquals("bob", Phone.app().getFavoritesDatabase().getListReg().get(0).getUsername());

			// Tapping the row is expected to start CoreService and MapActivity, and to mark the
			// GIE as online and loaded from favourites.
			Phone.tap(list(), 0);
			Phone.idle();
			assertEquals(CoreService.class.getName(), Phone.nextService().getComponent().getClassName());
			assertEquals(MapActivity.class.getName(), Phone.nextActivity().getComponent().getClassName());
			assertEquals("http://localhost:" + server.getAddress().getPort() + "/sample/", Phone.app().getServerUrl());
			assertTrue(Phone.app().isOnlineGie() && Phone.app().isFromFavorites());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void longPressEditOpensTheFilledFormAndDeleteConfirmedRemovesTheRow() {
		// Row 0 is test6 here, since this test adds nothing before it.
		longPress(0, R.string.action_edit);
		Intent edit = Phone.nextActivity();
		assertEquals(FavoriteActivity.class.getName(), edit.getComponent().getClassName());
		Activity form = Phone.open(edit);
		assertEquals("test6", Phone.text(form, R.id.editTextName));
		assertEquals("http://www.sample-host.example/tfc/test6", Phone.text(form, R.id.editTextURL));
		// Only the scheme changes, from http to https. The stored URL is read back, and rows()
		// showing just "renamed" shows the edit replaced test6 rather than adding an entry.
		save(form, "renamed", "https://www.sample-host.example/tfc/test6");
		assertEquals("renamed", rows());
		assertEquals("https://www.sample-host.example/tfc/test6", Phone.app().getFavoritesDatabase().getListReg().get(0).getUrl().toString());

		longPress(0, R.string.action_delete);
		assertEquals(Phone.string(R.string.confirmation_delete_favorite), Phone.latestDialogMessage());
		// The row goes only after the positive button is clicked and the idle that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals("", rows());
	}

	@Test
	public void formRejectsAnEmptyNameAndAStoredUrl() {
		Activity form = addForm();
		// A name of a single space is expected to count as empty and give invalid_fields.
		save(form, " ", "http://localhost/other/");
		assertEquals(Phone.string(R.string.invalid_fields), ShadowToast.getTextOfLatestToast());
		// The same form object is filled again after the failed save. The same host and path as
		// test6, but with no scheme, is expected to clash with the stored URL and give
		// error_saving_favorite, leaving only test6 in the list.
		save(form, "copy", "www.sample-host.example/tfc/test6");
		assertEquals(Phone.string(R.string.error_saving_favorite), ShadowToast.getTextOfLatestToast());
		assertEquals("test6", rows());
	}
}
