/*
 * Plays a GIE installed on external storage from end to end. A GIE is picked in
 * StoredGiesListActivity, and CoreService and MapActivity are started from the intents that pick
 * records. The tests then check what the map draws, the menu, marker taps, the geofence
 * notifications raised as the mocked location moves, and the functions that actions run through
 * Interpreter. Most tests go through playSample or play, which fill the core and map fields that
 * tearDown and the asserts use. Positions are in degrees, and markers are matched within 1e-9 of
 * them.
 */
package uoc.tfc.gien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import uoc.tfc.gien.interpreter.Interpreter;
import uoc.tfc.gien.ui.ActionsListActivity;
import uoc.tfc.gien.ui.MainActivity;
import uoc.tfc.gien.ui.MapActivity;
import uoc.tfc.gien.ui.PreferencesActivity;
import uoc.tfc.gien.ui.SelectActivity;
import uoc.tfc.gien.ui.StoredGiesListActivity;

@RunWith(RobolectricTestRunner.class)
public class OfflineGieTest {

	@Before
	public void setUp() {
		Phone.inlineAsyncTasks();
	}

	/** Releases the Play Services stand-in's static state that the service holds. */
	@After
	public void tearDown() {
		// core stays null in tests that only build list screens, such as the stored-list and zoom
		// tests.
		if (core != null) {
			core.destroy();
		}
	}

	private ServiceController<CoreService> core;
	private MapActivity map;

	/** Installs the sample, chooses it in the stored-GIEs list and runs what LoadOfflineGie starts. */
	private void playSample() throws Exception {
		Phone.install("sample");
		play();
	}

	/** Chooses the installed sample and runs CoreService and MapActivity as LoadOfflineGie asks. */
	private void play() {
		choose("Sample GIE");
		// The service is started before the map activity opens, and each is taken from what the
		// tap on the row started.
		core = Phone.startCore(Phone.nextService());
		map = (MapActivity) Phone.open(Phone.nextActivity());
	}

	/** Taps the GIE of that name in the stored-GIEs list. */
	private static void choose(String name) {
		tapRow(Robolectric.buildActivity(StoredGiesListActivity.class).setup().get(), name);
		Phone.idle();
	}

	/** Replaces text in the installed sample's gie.json, before it is chosen. */
	private static void editSample(String from, String to) throws IOException {
		// Edits the copy under Gies/sample on external storage, not the file in stubs. The assert
		// makes a wrong from fail loudly instead of leaving the file unchanged. String.replace
		// changes every occurrence, so from must appear once when only one place should change.
		Path gie = new File(Environment.getExternalStorageDirectory(), "Gies/sample/gie.json").toPath();
		String json = new String(Files.readAllBytes(gie), StandardCharsets.UTF_8);
		assertTrue(json.contains(from));
		Files.write(gie, json.replace(from, to).getBytes(StandardCharsets.UTF_8));
	}

	/** First lines of the rows of a list screen. */
	private static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		List<String> names = new ArrayList<>();
		// Rows come from the adapter's getView with no recycled view, so they can be read even
		// before the ListView lays out its children.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView first = (TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1);
			names.add(first.getText().toString());
		}
		return names;
	}

	private static void tapRow(Activity activity, String name) {
		// indexOf gives the first row with exactly that text. The name is also the assert message,
		// so a missing row names itself.
		int position = rows(activity).indexOf(name);
		assertTrue(name, position >= 0);
		Phone.tap((ListView) activity.findViewById(android.R.id.list), position);
	}

	private static GoogleMap gMap(MapActivity activity) {
		return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static Marker marker(GoogleMap gMap, double lat, double lon) {
		for (Marker m : gMap.getMarkers()) {
			// Markers are found by their position, with 1e-9 degrees allowed for rounding of the
			// parsed coordinates.
			if (Math.abs(m.getPosition().latitude - lat) < 1e-9 && Math.abs(m.getPosition().longitude - lon) < 1e-9) {
				return m;
			}
		}
		throw new AssertionError("no marker at " + lat + ", " + lon);
	}

	private static String className(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private static Location at(double lat, double lon) {
		Location l = new Location("mock");
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	/** The player walks there; the geofence events it raises are handled. */
	private static void walkTo(double lat, double lon) {
		// Sets the new fix and lets the main looper run. It then hands each queued service intent
		// to Phone.handle until nextService returns null, so every geofence transition the move
		// raised is handled before the caller checks notifications.
		LocationServices.FusedLocationApi.setMockLocation(null, at(lat, lon));
		Phone.idle();
		for (Intent event; (event = Phone.nextService()) != null; ) {
			Phone.handle(event);
		}
	}

	private static NotificationManager notifications() {
		return (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void storedListShowsEachGieFolderAndLoadsTheChosenOne() throws Exception {
		Phone.install("sample");
		Phone.install("broken");
		// half holds info.json but no gie.json, and the list is expected to leave it out, showing
		// only the Broken and Sample rows.
		File half = new File(Environment.getExternalStorageDirectory(), "Gies/half");
		half.mkdirs();
		Files.copy(new File("stubs/gies/sample/info.json").toPath(), new File(half, "info.json").toPath());
		Activity list = Robolectric.buildActivity(StoredGiesListActivity.class).setup().get();
		List<String> shown = rows(list);
		// Sorted, since File listings come in no fixed order.
		Collections.sort(shown);
		assertEquals(Arrays.asList("Broken GIE", "Sample GIE"), shown);

		tapRow(list, "Broken GIE");
		Phone.idle();
		// A GIE whose gie.json fails to load shows error_loading and starts no service.
		assertEquals(Phone.string(R.string.error_loading), Phone.latestDialogMessage());
		assertNull(Phone.nextService());

		tapRow(list, "Sample GIE");
		Phone.idle();
		// Message 1 and select 2 are read from the app's database, so the chosen GIE's content is
		// in place by the time the service start is checked.
		assertEquals("Welcome", Phone.app().getDatabase().getMessage(1).getTitle());
		assertEquals("South point", Phone.app().getDatabase().getSelect(2).getTitle());
		assertEquals(CoreService.class.getName(), className(Phone.nextService()));
		assertEquals(MapActivity.class.getName(), className(Phone.nextActivity()));
	}

	@Test
	public void mapDrawsTheVisibleLayerAndTurnsWithTheCompass() throws Exception {
		// Both sensors are added before playSample, so they exist when the map activity starts.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
		SensorManager sensors = (SensorManager) Phone.app().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(magnetometer);
		playSample();
		GoogleMap gMap = gMap(map);

		// Points 1-4 and the two benches; not the hidden point nor the hidden layer.
		assertEquals(6, gMap.getMarkers().size());
		// Each row is latitude, longitude and the expected marker hue.
		double[][] hues = {{41.40385, 2.1744, 120}, {41.40335, 2.1744, 200}, {41.4036, 2.17473, 60},
				{41.4036, 2.17407, 0}, {41.40306, 2.17404, 30}, {41.40306, 2.17368, 30}};
		for (double[] h : hues) {
			assertEquals(h[2], marker(gMap, h[0], h[1]).getHue(), 0);
		}
		assertEquals(1, gMap.getPolylines().size());
		PolylineOptions route = gMap.getPolylines().get(0);
		assertEquals(3, route.getPoints().size());
		assertEquals(-15374912, route.getColor());
		assertEquals(3, gMap.getCircles().size());
		// The third circle is centred on the route's last point.
		assertEquals(route.getPoints().get(2), gMap.getCircles().get(2).getCenter());
		assertEquals(1, gMap.getPolygons().size());
		PolygonOptions garden = gMap.getPolygons().get(0);
		assertEquals(4, garden.getPoints().size());
		assertEquals(1715707975, garden.getFillColor());
		assertEquals(17, gMap.getCameraPosition().zoom, 0);

		// Flat phone: the magnetic field's heading gives the azimuth. The first reading only seeds it.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] {0, 0, 9.81f}).build());
		float[] bearings = new float[3];
		int i = 0;
		// The field vector is (-30 sin h, 30 cos h, -40) with gravity along +z. For h = 30 that is
		// about (-15, 25.98, -40). The bearings expected after 20 and 23 stay 0, and after 30 it
		// is 30: a 3-degree change from the seeded 20 does not turn the map, a 10-degree one does.
		for (double heading : new double[] {20, 23, 30}) {
			double rad = Math.toRadians(heading);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetometer)
					.setValues(new float[] {(float) (-30 * Math.sin(rad)), (float) (30 * Math.cos(rad)), -40}).build());
			bearings[i++] = gMap.getCameraPosition().bearing;
		}
		assertEquals(0, bearings[0], 0);
		assertEquals(0, bearings[1], 0);
		assertEquals(30, bearings[2], 0.01);
	}

	@Test
	public void zoomLevelIsClampedToTwoToTwentyOne() throws Exception {
		// A level of 25 is expected to come out as 21, and a level of 0 as 2.
		assertEquals(21, initialZoom("25"), 0);
		assertEquals(2, initialZoom("0"), 0);
	}

	private static float initialZoom(String zoomLevel) throws Exception {
		Phone.install("sample");
		// editSample needs the text "zoom_level": 17, so each call relies on install writing a
		// fresh gie.json over the previous edit.
		editSample("\"zoom_level\": 17", "\"zoom_level\": " + zoomLevel);
		choose("Sample GIE");
		// The service intent is taken and dropped; only the map's starting camera is read.
		Phone.nextService();
		return gMap((MapActivity) Phone.open(Phone.nextActivity())).getCameraPosition().zoom;
	}

	@Test
	public void tappingAMarkerOpensItsSelectWhoseItemsAreUsed() throws Exception {
		playSample();
		GoogleMap gMap = gMap(map);
		// This point has no select, so tapping its marker is expected to start no activity.
		gMap.clickMarker(marker(gMap, 41.4036, 2.17407));
		assertNull(Phone.nextActivity());

		Marker north = marker(gMap, 41.40385, 2.1744);
		gMap.clickMarker(north);
		Activity select = Phone.open(Phone.nextActivity());
		assertEquals("North point", Phone.text(select, R.id.select_title));
		assertEquals("What do you want to do here?", Phone.text(select, R.id.select_text));
		assertEquals(Arrays.asList("Photo", "Read about it", "Map"), rows(select));
		// Photo is expected to open an ACTION_VIEW intent on the image file extracted under
		// Gies/sample/media/IMAGE, and that file must exist.
		tapRow(select, "Photo");
		Intent view = Phone.nextActivity();
		File photo = new File(Environment.getExternalStorageDirectory(), "Gies/sample/media/IMAGE/facade.png");
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(photo), view.getData());
		assertTrue(photo.isFile());

		gMap.clickMarker(north);
		tapRow(Phone.open(Phone.nextActivity()), "Read about it");
		Activity message = Phone.open(Phone.nextActivity());
		assertEquals("The facade", Phone.text(message, R.id.title));
		assertTrue(Phone.text(message, R.id.text).startsWith("<h2>Nativity facade</h2>"));

		// A SelectActivity opened directly with an int id extra of 2 is expected to finish at once
		// and toast error_retrieving_information.
		Activity stale = Phone.open(new Intent(map, SelectActivity.class).putExtra("id", 2));
		assertTrue(stale.isFinishing());
		assertEquals(Phone.string(R.string.error_retrieving_information), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapMenuOfAnOfflineGie() throws Exception {
		playSample();
		// For an offline GIE the inventory item is hidden and add-to-favourites is disabled, while
		// actions stay visible.
		Menu menu = shadowOf(map).getOptionsMenu();
		assertFalse(menu.findItem(R.id.action_inventory).isVisible());
		assertTrue(menu.findItem(R.id.action_actions).isVisible());
		assertFalse(menu.findItem(R.id.action_add_to_favorites).isEnabled());

		shadowOf(map).clickMenuItem(R.id.action_settings);
		assertEquals(PreferencesActivity.class.getName(), className(Phone.nextActivity()));
		shadowOf(map).clickMenuItem(R.id.action_about);
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(Phone.string(R.string.app_name), shadowOf(about).getTitle().toString());

		// Stopping asks for confirmation. After the positive button, CoreService is expected to be
		// stopped, the GIE's messages and selects gone from the database, and the app back at
		// MainActivity.
		shadowOf(map).clickMenuItem(R.id.action_stop_gie);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.idle();
		assertEquals(CoreService.class.getName(), className(shadowOf(Phone.app()).getNextStoppedService()));
		assertNull(Phone.app().getDatabase().getMessage(1));
		assertNull(Phone.app().getDatabase().getSelect(1));
		assertTrue(map.isFinishing());
		assertEquals(MainActivity.class.getName(), className(Phone.nextActivity()));
	}

	@Test
	public void coreServiceFollowsThePlayerAndFencesEverySinglePoint() throws Exception {
		playSample();
		// Read by reflection; the interval is in milliseconds. The geofence map is keyed by point
		// ids as strings, and six points are expected to be fenced.
		LocationRequest request = ReflectionHelpers.getField(core.get(), "mLocationRequest");
		assertEquals(3000, request.getInterval());
		assertEquals(new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "9")), Phone.app().getGeofenceSPOMap().keySet());

		// One location update is expected to reach both the app's stored location and the map
		// camera target.
		LocationServices.FusedLocationApi.setMockLocation(null, at(41.41, 2.18));
		Phone.idle();
		assertEquals(41.41, Phone.app().getLocation().getLatitude(), 0);
		assertEquals(2.18, Phone.app().getLocation().getLongitude(), 0);
		CameraPosition camera = gMap(map).getCameraPosition();
		assertEquals(41.41, camera.target.latitude, 0);
		assertEquals(2.18, camera.target.longitude, 0);
	}

	/** Opens what a notification's intent opens and returns the select title shown. */
	private static String selectOf(PendingIntent open) {
		// The PendingIntent's saved intent is opened as an activity, and the select title it shows
		// is read.
		return Phone.text(Phone.open(shadowOf(open).getSavedIntent()), R.id.select_title);
	}

	@Test
	public void dwellingInPointsNotifiesEachOwnSelectLeavingCancelsAndEnteringAgainNotifiesAgain() throws Exception {
		Phone.install("sample");
		// The South point moved next to the North one: their circles overlap.
		editSample("\"latitude\": 41.40335", "\"latitude\": 41.40375");
		// The stand-in keeps the last position between tests: start outside every geofence.
		walkTo(41.4036, 2.1744);
		play();
		GoogleMap gMap = gMap(map);
		assertEquals(6, gMap.getMarkers().size());

		// This first stop is 0.0001 degrees (about 11 m) north of the North point and 0.0002 from
		// the moved South point. The next stop, 41.4038, lies between the two points, where
		// notification 2 for South is expected while North's earlier intent still opens North.
		walkTo(41.40395, 2.1744);
		assertEquals(41.40395, gMap.getCameraPosition().target.latitude, 1e-9);
		NotificationManager nm = notifications();
		// With default settings, the posted notification carries a sound.
		assertNotNull(shadowOf(nm).getNotification(1).sound);
		// Taken as posted: the service reuses one builder, whose notification Robolectric keeps.
		PendingIntent north = shadowOf(nm).getNotification(1).contentIntent;
		walkTo(41.4038, 2.1744);
		assertEquals("South point", selectOf(shadowOf(nm).getNotification(2).contentIntent));
		assertEquals("North point", selectOf(north));

		// Back at the square's centre, notifications 1 and 2 are both expected to be cancelled.
		walkTo(41.4036, 2.1744);
		assertNull(shadowOf(nm).getNotification(1));
		assertNull(shadowOf(nm).getNotification(2));

		// Entering the North point again posts notification 1 again.
		walkTo(41.40395, 2.1744);
		assertEquals("North point", selectOf(shadowOf(nm).getNotification(1).contentIntent));
	}

	@Test
	public void pointWithoutSelectIsNotNotifiedAndSoundNeedsTheSetting() throws Exception {
		// Committed before playSample, so the setting is in place when notifications are posted.
		PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
				.putBoolean("allow_sound_notifications", false).commit();
		playSample();
		// Dwelling in the point that has no select posts no notification under id 4.
		walkTo(41.4036, 2.17407);
		assertNull(shadowOf(notifications()).getNotification(4));

		walkTo(41.40385, 2.1744);
		Notification north = shadowOf(notifications()).getNotification(1);
		assertNotNull(north);
		assertNull(north.sound);
	}

	@Test
	public void actionsListRunsTheChosenAction() throws Exception {
		playSample();
		shadowOf(map).clickMenuItem(R.id.action_actions);
		Activity actions = Phone.open(Phone.nextActivity());
		// The list is expected to show the GIE's two actions, in this order.
		assertEquals(Arrays.asList("Welcome", "Reveal points"), rows(actions));
		tapRow(actions, "Welcome");
		Activity message = Phone.open(Phone.nextActivity());
		assertEquals("Welcome", Phone.text(message, R.id.title));
		assertEquals("Welcome to the sample GIE. Walk to the points around the square.", Phone.text(message, R.id.text));
	}

	@Test
	public void localFunctionsRunFromActions() throws Exception {
		Phone.install("sample");
		// Builds three action entries with ids 10, 11 and 12, each named after the function it
		// runs. The first is {"id": 10, "name": "testMessage()", "description": "", "function":
		// "testMessage()"}. Each entry ends in ", ", so putting them at the front of the existing
		// action array keeps the JSON valid.
		String added = "";
		int id = 10;
		for (String function : new String[] {"testMessage()", "showSelect(2)", "testPuntsCardinals()"}) {
			added += "{\"id\": " + id++ + ", \"name\": \"" + function + "\", \"description\": \"\", \"function\": \"" + function + "\"}, ";
		}
		editSample("\"action\": [", "\"action\": [" + added);
		play();
		// Built after play(), so the list shows the edited actions.
		Activity actions = Robolectric.buildActivity(ActionsListActivity.class).setup().get();
		tapRow(actions, "testMessage()");
		assertEquals("Test message", Phone.text(Phone.open(Phone.nextActivity()), R.id.title));
		tapRow(actions, "showSelect(2)");
		assertEquals("South point", Phone.text(Phone.open(Phone.nextActivity()), R.id.select_title));

		// Points 1-4 move around the player; the map and the geofences follow them.
		walkTo(41.41, 2.18);
		tapRow(actions, "testPuntsCardinals()");
		// The service intent queued by testPuntsCardinals is run by hand, and the looper then runs
		// before the map is read.
		Phone.handle(Phone.nextService());
		Phone.idle();
		GoogleMap gMap = gMap(map);
		assertEquals(6, gMap.getMarkers().size());
		// Each point is expected 0.00023 degrees north or south, or 0.00031 east or west, of the
		// player at 41.41, 2.18. Each keeps the hue it had in the layout checked above: 120 north,
		// 200 south, 60 east and 0 west.
		assertEquals(120, marker(gMap, 41.41 + 0.00023, 2.18).getHue(), 0);
		assertEquals(200, marker(gMap, 41.41 - 0.00023, 2.18).getHue(), 0);
		assertEquals(60, marker(gMap, 41.41, 2.18 + 0.00031).getHue(), 0);
		assertEquals(0, marker(gMap, 41.41, 2.18 - 0.00031).getHue(), 0);
		assertEquals(6, Phone.app().getGeofenceSPOMap().size());
		// Walking onto the moved North point is expected to notify under id 1, so the geofences
		// moved with the points.
		walkTo(41.41 + 0.00023, 2.18);
		assertNotNull(shadowOf(notifications()).getNotification(1));
	}

	@Test
	public void unknownOrMalformedFunctionsRunNothing() throws Exception {
		playSample();
		// The strings are an unknown name, a non-numeric argument, a missing argument and a
		// missing parenthesis. execute must return -1 for each one and start nothing.
		for (String function : new String[] {"dance(1)", "showMessage(one)", "showMessage()", "showMessage 1"}) {
			assertEquals(function, -1, Interpreter.execute(map, function));
		}
		assertNull(Phone.nextActivity());
		assertNull(Phone.nextService());
	}

	@Test
	public void gieDetailsShowTheChosenGiesInfo() throws Exception {
		playSample();
		shadowOf(map).clickMenuItem(R.id.action_gie_details);
		Activity info = Phone.open(Phone.nextActivity());
		// fields and shown are paired by index.
		int[] fields = {R.id.text_name, R.id.text_description, R.id.text_version, R.id.text_date,
				R.id.text_file_format_version, R.id.text_url, R.id.text_author, R.id.text_url_web, R.id.text_email};
		String[] shown = {"Sample GIE", "Walk around the Sagrada Familia and discover four points.", "1.0",
				"2015-06-01", "1.0", "http://localhost/sample/", "GIEN team", "http://localhost/sample/index.html",
				"gien@example.com"};
		for (int i = 0; i < fields.length; i++) {
			assertEquals(shown[i], Phone.text(info, fields[i]));
		}
	}
}
