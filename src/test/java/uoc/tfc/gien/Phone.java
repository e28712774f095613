package uoc.tfc.gien;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The phone's part of the tests: what Android would do between the app's own steps (run started
 * activities and services, deliver posted work), and the user's storage.
 */
final class Phone {

	private Phone() {
	}

	static GlobalApplicationData app() {
		return (GlobalApplicationData) RuntimeEnvironment.getApplication();
	}

	/** Runs what is posted to the main thread: broadcasts, AsyncTask results. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** AsyncTasks run their background part at once, on the calling thread. */
	static void inlineAsyncTasks() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Copies a GIE folder of stubs/gies to the phone's external storage, under Gies/. */
	static File install(String gie) throws IOException {
		Path from = new File("stubs/gies", gie).toPath();
		Path to = new File(Environment.getExternalStorageDirectory(), "Gies/" + gie).toPath();
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
		return to.toFile();
	}

	static Intent nextActivity() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static Intent nextService() {
		return shadowOf(app()).getNextStartedService();
	}

	/** Opens the activity that the intent names, as Android does. */
	static Activity open(Intent intent) {
		return Robolectric.buildActivity(classOf(intent, Activity.class), intent).setup().get();
	}

	/** Runs an IntentService on the intent that started it. */
	static void handle(Intent intent) {
		Robolectric.buildIntentService(classOf(intent, IntentService.class), intent).create().handleIntent();
	}

	/** Starts CoreService as Android does for the recorded intent. */
	static ServiceController<CoreService> startCore(Intent intent) {
		return Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
	}

	/** Taps the list row at position. */
	static void tap(ListView list, int position) {
		shadowOf(list).populateItems();
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static String string(int id) {
		return app().getString(id);
	}

	private static <T> Class<? extends T> classOf(Intent intent, Class<T> base) {
		try {
			return Class.forName(intent.getComponent().getClassName()).asSubclass(base);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
