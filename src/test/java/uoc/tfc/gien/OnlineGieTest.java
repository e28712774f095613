/*
 * Plays GIEs served over HTTP by a local GieServer started on the stubs/gies folder. The tests
 * check both the requests the app sends, as recorded in GieServer.LOG, and what the app does with
 * the answers. One server runs for the whole class on a free port, with base holding its root URL.
 * setUp clears the log and puts the mocked location at the square's centre before each test. Tests
 * reach the map through play, which keeps the CoreService controller and MapActivity in fields
 * used by tearDown and the asserts; tests that start their own servers stop them in finally.
 */
package uoc.tfc.gien;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpServer;

import gieserver.GieServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import uoc.tfc.gien.communication.Communication;
import uoc.tfc.gien.communication.SendLocationIntentService;
import uoc.tfc.gien.entities.Favorite;
import uoc.tfc.gien.entities.interactive.Option;
import uoc.tfc.gien.interpreter.Interpreter;
import uoc.tfc.gien.interpreter.JSONResponseInterpreter;
import uoc.tfc.gien.ui.ConnectToServerActivity;
import uoc.tfc.gien.ui.HtmlMessageActivity;
import uoc.tfc.gien.ui.MapActivity;

@RunWith(RobolectricTestRunner.class)
public class OnlineGieTest {

	/** The square's centre: outside every point's radius. */
	private static final double LAT = 41.4036, LON = 2.1744;

	/**
	 * Shared by every test. base ends in a slash, so paths such as sample/ append directly.
	 */
	private static HttpServer server;
	private static String base;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ServiceController<CoreService> core;
	private MapActivity map;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GieServer.start(0, new File("stubs/gies"));
		base = "http://localhost:" + server.getAddress().getPort() + "/";
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void setUp() {
		Phone.inlineAsyncTasks();
		GieServer.LOG.clear();
		// The stand-in keeps the last position between tests: start outside every geofence.
		move(LAT, LON);
	}

	@After
	public void tearDown() {
		if (core != null) {
			core.destroy();
		}
	}

	/** Types the URL in ConnectToServerActivity and taps Connect. */
	private static void connect(String url) {
		Activity screen = Robolectric.buildActivity(ConnectToServerActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.urlExperience)).setText(url);
		// The caller checks toasts, dialogs and queued starts only after this idle.
		screen.findViewById(R.id.btnConnect).performClick();
		Phone.idle();
	}

	/** Connects to url and runs what LoadOnlineGie starts: CoreService, then MapActivity. */
	private GoogleMap play(String url) {
		connect(url);
		core = Phone.startCore(Phone.nextService());
		map = (MapActivity) Phone.open(Phone.nextActivity());
		// The GoogleMap behind the map fragment, used for marker checks.
		return ((MapFragment) map.getFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static void move(double lat, double lon) {
		Location l = new Location("mock");
		l.setLatitude(lat);
		l.setLongitude(lon);
		LocationServices.FusedLocationApi.setMockLocation(null, l);
		Phone.idle();
	}

	/** True when the server got a request whose log line starts with line. */
	private static boolean logged(String line) {
		// Locks the log list while streaming it, since requests are logged on the server's threads
		// while the test reads.
		synchronized (GieServer.LOG) {
			return GieServer.LOG.stream().anyMatch(l -> l.startsWith(line));
		}
	}

	private static String title(Intent intent) {
		return Phone.text(Phone.open(intent), R.id.title);
	}

	@Test
	public void connectingByUrlPlaysTheServersGieWithItsMenuAndReportsEachMistake() throws Exception {
		// Text that is not a URL is expected to be rejected with a toast.
		connect("not a url");
		assertEquals(Phone.string(R.string.url_error), ShadowToast.getTextOfLatestToast());

		// The port comes from a server that is stopped at once, so nothing answers the URL and the
		// download fails with error_downloading.
		HttpServer gone = GieServer.start(0, new File("stubs/gies"));
		int port = gone.getAddress().getPort();
		gone.stop(0);
		connect("http://localhost:" + port + "/sample/");
		assertEquals(Phone.string(R.string.error_downloading), Phone.latestDialogMessage());

		connect(base + "broken/");
		assertEquals(Phone.string(R.string.error_loading), Phone.latestDialogMessage());
		assertNull(Phone.nextService());

		GoogleMap gMap = play(base + "sample/");
		assertTrue(logged("GET /sample/info.json") && logged("GET /sample/gie.json"));
		assertEquals(6, gMap.getMarkers().size());

		// J9: the online menu.
		Menu menu = shadowOf(map).getOptionsMenu();
		// Called by hand before visibility is read, so the online state is applied to the shadow's
		// menu.
		map.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.action_inventory).isVisible());
		assertTrue(menu.findItem(R.id.action_actions).isVisible());
		assertTrue(menu.findItem(R.id.action_add_to_favorites).isEnabled());
		shadowOf(map).clickMenuItem(R.id.action_add_to_favorites);
		assertEquals(Phone.string(R.string.favorite_saved_successfully), ShadowToast.getTextOfLatestToast());
		// The saved favourite is searched for among all rows, since the list also holds entries
		// present before this test.
		boolean stored = false;
		for (Favorite f : Phone.app().getFavoritesDatabase().getListReg()) {
			stored |= f.getUrl().toString().equals(base + "sample/") && f.getName().equals("Sample GIE");
		}
		assertTrue(stored);

		// Loaded again from the URL: the same server can't be added twice.
		connect(base + "sample/");
		// The service intent is only checked, not run; the new map activity is opened just for its
		// menu.
		assertEquals(CoreService.class.getName(), Phone.nextService().getComponent().getClassName());
		Activity again = Phone.open(Phone.nextActivity());
		shadowOf(again).clickMenuItem(R.id.action_add_to_favorites);
		assertEquals(Phone.string(R.string.error_saving_favorite), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappingAMarkerOrDwellingInAPointSendsItToTheServerAndOpensTheAnswer() throws Exception {
		GoogleMap gMap = play(base + "sample/");
		// Moved again after the map is open, so the touched request carries exactly these
		// coordinates, as the query logged below shows.
		move(LAT, LON);

		// J8: the North point (object 1) is the first marker.
		gMap.clickMarker(gMap.getMarkers().get(0));
		Phone.idle();
		// A log line holds the method, the path, "query=" and the query string.
		assertTrue(logged("GET /sample/touched query=id=1&latitude=41.4036&longitude=2.1744"));
		Activity select = Phone.open(Phone.nextActivity());
		assertEquals("You touched a point", Phone.text(select, R.id.select_title));

		// J11: dwelling in the North point sends the position; leaving cancels the notification.
		move(41.40385, 2.1744);
		// The geofence event queued by the move is handled here, and it is expected to send the
		// position to /location.
		Phone.handle(Phone.nextService());
		assertTrue(logged("GET /sample/location query=latitude=41.40385&longitude=2.1744"));
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 is North's. Its content intent opens the server's answer, whose title is
		// read.
		assertEquals("Position received", title(shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent()));

		move(LAT, LON);
		Phone.handle(Phone.nextService());
		assertNull(shadowOf(nm).getNotification(1));

		// Entering it again sends the position and notifies the answer again.
		GieServer.LOG.clear();
		move(41.40385, 2.1744);
		Phone.handle(Phone.nextService());
		assertTrue(logged("GET /sample/location query=latitude=41.40385&longitude=2.1744"));
		assertEquals("Position received", title(shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent()));
	}

	/** Runs the SendLocationIntentService starts recorded so far and returns how many there were. */
	private static int sends() {
		// Fails if any queued start is not SendLocationIntentService, so a count of 0 also proves
		// nothing else was queued.
		int n = 0;
		for (Intent i; (i = Phone.nextService()) != null; n++) {
			assertEquals(SendLocationIntentService.class.getName(), i.getComponent().getClassName());
			Phone.handle(i);
		}
		return n;
	}

	@Test
	public void aRegularGieSendsThePositionAtItsIntervalButNotUnderAMinuteOnLowNetworkUse() throws Exception {
		// Makes a copy of the sample named regular that sends the position REGULARLY every 20000
		// ms. Only info.json, location.json and the rewritten gie.json are in it.
		File gie = tmp.newFolder("regular");
		for (String name : new String[] {"info.json", "location.json"}) {
			Files.copy(new File("stubs/gies/sample", name).toPath(), new File(gie, name).toPath());
		}
		JSONObject json = new JSONObject(new String(Files.readAllBytes(new File("stubs/gies/sample/gie.json").toPath()), UTF_8));
		json.getJSONObject("experience").getJSONObject("settings")
				.put("server_connection_policies", new JSONArray().put("REGULARLY"))
				.put("server_connection_interval", 20000);
		Files.write(new File(gie, "gie.json").toPath(), json.toString().getBytes(UTF_8));
		// Served from the temporary root, so the GIE's path is /regular/.
		HttpServer regular = GieServer.start(0, tmp.getRoot());
		try {
			play("http://localhost:" + regular.getAddress().getPort() + "/regular/");

			move(LAT, LON);
			assertEquals(1, sends());
			assertTrue(logged("GET /regular/location query=latitude=41.4036&longitude=2.1744"));
			assertEquals("Position received", title(Phone.nextActivity()));
			// Past the GIE's 20 s but under the 60 s floor of low_network_use:
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			// The longitude is nudged by 0.0001, so the fix differs from the last one sent.
			move(LAT, LON + 0.0001);
			assertEquals(0, sends());
			// Another 30 s makes 60 s since the first send, which reaches the floor, so this
			// update is sent.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
			move(LAT, LON);
			assertEquals(1, sends());

			// With low_network_use off, every update is sent.
			core.destroy();
			PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("low_network_use", false).commit();
			core = Phone.startCore(new Intent(Phone.app(), CoreService.class));
			move(LAT, LON + 0.0001);
			move(LAT, LON);
			assertEquals(2, sends());
		} finally {
			regular.stop(0);
		}
	}

	@Test
	public void actionsAndInventoryComeFromTheServerAndTheirFunctionsShowItsAnswers() throws Exception {
		GoogleMap gMap = play(base + "sample/");
		move(LAT, LON);
		// The query the app is expected to add to each request, built from the position set just
		// above.
		String position = "latitude=41.4036&longitude=2.1744";

		// J14: testUpdateLocation sends the position and shows the answer.
		assertEquals(0, Interpreter.execute(Phone.app(), "testUpdateLocation()"));
		Phone.handle(Phone.nextService());
		assertTrue(logged("GET /sample/location query=" + position));
		assertEquals("Position received", title(Phone.nextActivity()));

		// J16: the actions are reloaded from the server.
		shadowOf(map).clickMenuItem(R.id.action_actions);
		// The list is taken before idle, so the reload from the server fills it.
		ListView actions = ((ListActivity) Phone.open(Phone.nextActivity())).getListView();
		Phone.idle();
		assertTrue(logged("GET /sample/actions query=" + position));
		assertEquals(2, actions.getCount());
		assertEquals("Open the GIE web", ((Option) actions.getItemAtPosition(1)).getName());

		// get(layer, 3): the answer's layer is put into the map, which is redrawn.
		Phone.tap(actions, 0);
		Phone.handle(Phone.nextService());
		assertTrue(logged("GET /sample/layer query=param=3&" + position));
		Phone.handle(Phone.nextService());
		Phone.idle();
		assertNull(Phone.nextActivity());
		assertEquals(8, gMap.getMarkers().size());
		Marker treasure = gMap.getMarkers().get(6);
		assertEquals(41.403, treasure.getPosition().latitude, 1e-9);
		assertEquals(2.175, treasure.getPosition().longitude, 1e-9);

		// post(resource, web): the answer's resource is viewed.
		Phone.tap(actions, 1);
		Phone.handle(Phone.nextService());
		// The post action is expected to send its parameter and the position in the body, with an
		// empty query.
		assertTrue(logged("POST /sample/resource query= body=param=web&" + position));
		Intent view = Phone.nextActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/gien/", view.getDataString());

		// J17: score table and inventory from the server; tapping an object uses it.
		shadowOf(map).clickMenuItem(R.id.action_inventory);
		ListActivity inventory = (ListActivity) Phone.open(Phone.nextActivity());
		Phone.idle();
		assertTrue(logged("GET /sample/inventory query=" + position));
		// Each score line is the first view of its own TableRow.
		TableLayout score = inventory.findViewById(R.id.table_score);
		assertEquals(2, score.getChildCount());
		assertEquals("Points: 10", ((TextView) ((TableRow) score.getChildAt(0)).getChildAt(0)).getText().toString());
		assertEquals("Treasures: 1", ((TextView) ((TableRow) score.getChildAt(1)).getChildAt(0)).getText().toString());
		assertEquals(2, inventory.getListView().getCount());
		Phone.tap(inventory.getListView(), 0);
		assertEquals("Test message", title(Phone.nextActivity()));

		// The geofences were rebuilt with the new layer's points.
		move(41.403, 2.175);
		assertEquals("31", GeofencingEvent.fromIntent(Phone.nextService()).getTriggeringGeofences().get(0).getRequestId());

		// A map without points leaves no geofence behind.
		JSONResponseInterpreter.process(Phone.app(), EMPTY_MAP);
		Phone.handle(Phone.nextService());
		Phone.idle();
		move(41.40385, 2.1744);
		assertNull(Phone.nextService());
	}

	/**
	 * A map answer with id 2, no layers, and origin and end corners; two tests use it.
	 */
	private static final String EMPTY_MAP = "{\"map\":{\"id\":2,\"name\":\"New map\",\"description\":\"\",\"layer\":[],"
			+ "\"origin\":{\"latitude\":1,\"longitude\":2},\"end\":{\"latitude\":3,\"longitude\":4}}}";

	@Test
	public void answersOpenTheirScreenOrUpdateTheMapAndAnUnparsableOneOpensNothing() {
		Context app = Phone.app();
		// process returns the intent to open an HTML message, and opening it checks that
		// HtmlMessageActivity can show it.
		Intent html = JSONResponseInterpreter.process(app,
				"{\"message\":{\"id\":2,\"title\":\"T\",\"text\":\"<b>Hi</b>\",\"texttype\":\"HTML\"}}");
		assertEquals(HtmlMessageActivity.class.getName(), html.getComponent().getClassName());
		Phone.open(html);

		// The new map's name is read after the queued update is handled.
		JSONResponseInterpreter.process(app, EMPTY_MAP);
		Phone.handle(Phone.nextService());
		assertEquals("New map", Phone.app().getExperience().getMap().getName());

		// Unparsable text gives null. Valid JSON of an unknown kind passed to showAnswer opens no
		// screen and starts no service.
		assertNull(JSONResponseInterpreter.process(app, "not json"));
		Communication.showAnswer(app, "{\"unknown\":1}");
		assertNull(Phone.nextActivity());
		assertNull(Phone.nextService());
	}
}
