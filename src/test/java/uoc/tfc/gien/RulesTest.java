/*
 * Tests the rules behind the jobs, each by what it asserts: how the interpreter splits and rejects
 * calls, how experiences, lists and layers load, how the database stores and returns items, which
 * storage folders count as GIEs, how requests carry their data, and how map updates are announced.
 * Each test starts from the application that Phone.app() returns. Fixtures are written with single
 * quotes that json() or updateMap() turn into double quotes.
 */
package uoc.tfc.gien;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import gieserver.GieServer;
import uoc.tfc.gien.communication.Communication;
import uoc.tfc.gien.database.GieSQLite;
import uoc.tfc.gien.entities.Experience;
import uoc.tfc.gien.entities.geo.GPSPosition;
import uoc.tfc.gien.entities.geo.Layer;
import uoc.tfc.gien.entities.geo.SinglePointObject;
import uoc.tfc.gien.entities.interactive.Message;
import uoc.tfc.gien.entities.interactive.Option;
import uoc.tfc.gien.entities.interactive.Resource;
import uoc.tfc.gien.entities.interactive.Select;
import uoc.tfc.gien.entities.interactive.Usable;
import uoc.tfc.gien.interpreter.Interpreter;
import uoc.tfc.gien.storage.Storage;
import uoc.tfc.gien.ui.MapActivity;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Every single quote becomes a double quote, so fixture text can't hold an apostrophe of its
	 * own.
	 */
	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s.replace('\'', '"'));
	}

	/**
	 * The points text goes in raw as the geoObject array, so an empty string gives a layer with no
	 * objects; the name is "L" plus the id, which later asserts read back.
	 */
	private static String layer(int id, String points) {
		return "{'id':" + id + ",'name':'L" + id + "','description':'d','zindex':1,'visibility':true,'geoObject':[" + points + "]}";
	}

	/**
	 * Every point gets id 1 and the same center and radius; only the type and color change.
	 */
	private static String point(String type, int color) {
		return "{'type':'" + type + "','id':1,'name':'p','description':'d','visibility':true,"
				+ "'center':{'latitude':1,'longitude':2},'radius':5,'color':" + color + "}";
	}

	@Test
	public void interpreterSplitsFunctionsAndRejectsBadOnes() {
		// Arguments are split on commas with the space after each comma dropped; empty parentheses
		// still give one empty argument.
		assertEquals(Arrays.asList("get", "layer", "1"), Interpreter.getFunctionComponents("get(layer, 1)"));
		assertEquals(Arrays.asList("f", ""), Interpreter.getFunctionComponents("f()"));
		// A space in the name or a trailing space means the text is not a function.
		assertFalse(Interpreter.isFunction("show message(3)"));
		assertFalse(Interpreter.isFunction("showMessage(3) "));
		// Each bad call gives -1: an unknown name, a spaced name, a missing argument, a
		// non-numeric id, and id 99, for which no select is stored.
		for (String f : new String[] {"unknown(1)", "show message(3)", "showMessage()", "showSelect(x)", "showSelect(99)"}) {
			assertEquals(f, -1, Interpreter.execute(Phone.app(), f));
		}
		// A rejected call must not open a screen or start a service.
		assertNull(Phone.nextActivity());
		assertNull(Phone.nextService());
	}

	@Test
	public void experienceSettingsAndListsKeepTheirRules() throws Exception {
		// The policy array is left open after ON_GEOEVENT so each case appends its own tail and
		// closing braces.
		String settings = "'settings':{'map_toolbar':true,'compass':false,'zoom_level':30,'actions_visible':true,"
				+ "'inventory_visible':true,'server_connection_policies':['ON_GEOEVENT',";
		String map = "{'map':{'id':1,'name':'m','description':'d','layer':[],'origin':{'latitude':1,'longitude':2},"
				+ "'end':{'latitude':1,'longitude':2}}," + settings;
		Experience e = new Experience();
		assertTrue(e.loadJSON(json(map + "'REGULARLY'],'server_connection_interval':90000}}"), true, Phone.app()));
		// Each policy in the list switches on its own flag, and 90000 is kept as the interval.
		assertTrue(e.getInventoryVisible() && e.isConnectOnGeoevent() && e.isConnectRegularly());
		assertEquals(90000, e.getConnectionInterval());
		// A zoom level of 30 comes back as 21 and a level of 1 as 2; the delta of 0 asks for exact
		// values.
		assertEquals(21, new MapActivity().getValidZoomLevel(e.getZoomLevel()), 0);
		assertEquals(2, new MapActivity().getValidZoomLevel(1), 0);
		// REGULARLY without an interval fails, and so does NEVER listed beside ON_GEOEVENT.
		assertFalse(new Experience().loadJSON(json(map + "'REGULARLY']}}"), true, Phone.app()));
		assertFalse(new Experience().loadJSON(json(map + "'NEVER']}}"), true, Phone.app()));
		// Offline, the action, message and select arrays may be absent.
		assertTrue(new Experience().loadJSON(json(map + "'REGULARLY'],'server_connection_interval':90000}}"), false, Phone.app()));

		assertTrue(e.loadJSONInventory(json("{'inventoryObject':[{'id':1,'name':'n','description':'d','function':'f()',"
				+ "'availability':'LIMITED','units':2}]}")));
		assertTrue(e.loadJSONScoretable(json("{'scoretable':[{'key':'points','value':10}]}")));
		assertTrue(e.loadJSONOptions(json("{'option':[{'id':1,'name':'n','description':'d','function':'f()'}]}")));
		// An empty list loads successfully and a list holding a bare number fails; in both cases
		// the entries loaded above stay, as the asserts after each pair of calls show.
		for (String list : new String[] {"[]", "[5]"}) {
			assertEquals(list.equals("[]"), e.loadJSONInventory(json("{'inventoryObject':" + list + "}")));
			assertEquals(list.equals("[]"), e.loadJSONScoretable(json("{'scoretable':" + list + "}")));
			assertEquals(list.equals("[]"), e.loadJSONOptions(json("{'option':" + list + "}")));
			assertEquals(2, e.getInventory().get(0).getUnits());
			// The score value 10 is read back as the string "10".
			assertEquals(Collections.singletonMap("points", "10"), e.getScoreTable());
			// Options are read back through getActions.
			assertEquals(1, e.getActions().size());
		}

		Layer l = new Layer();
		// Color 400 comes back as 360 and -15 as 0.
		assertTrue(l.loadJSON(json(layer(1, point("SINGLE_POINT", 400) + "," + point("SINGLE_POINT", -15)))));
		assertEquals(360, ((SinglePointObject) l.getObjects().get(0)).getColor(), 0);
		assertEquals(0, ((SinglePointObject) l.getObjects().get(1)).getColor(), 0);
		// A CIRCLE object with only these fields makes the whole layer fail.
		assertFalse(new Layer().loadJSON(json(layer(1, point("CIRCLE", 0)))));
	}

	@Test
	public void databaseReturnsSelectItemsResourcesFirstAndForgetsOnClean() throws Exception {
		Select s = new Select();
		// Option id 5 is used by both selects.
		String option = "{'type':'OPTION','id':5,'name':'o','description':'d','function':'testMessage()'}";
		assertTrue(s.loadJSON(json("{'id':1,'title':'t','text':'x','item':[" + option + ","
				+ "{'type':'RESOURCE','id':6,'name':'r','description':'d','contenttype':'IMAGE','localpath':'a.png','uri':'http://localhost/a.png'},"
				+ "{'type':'INVENTORY_OBJECT','id':7,'name':'i','description':'d','function':'f()','availability':'INFINITE','units':0}]}")));
		// A second select sharing the option: only that item fails to insert.
		Select shared = new Select();
		assertTrue(shared.loadJSON(json("{'id':2,'title':'t2','text':'x','item':[" + option + "]}")));
		GieSQLite db = GieSQLite.getInstance(Phone.app());
		db.insertSelects(new ArrayList<>(Arrays.asList(s, shared)));
		// Select 2 is still stored even though its only item could not be inserted.
		assertEquals("t2", db.getSelect(2).getTitle());

		ArrayList<Usable> items = db.getSelect(1).getItems();
		// All three items come back; the resource comes first although the JSON lists it second.
		assertEquals(3, items.size());
		assertEquals("a.png", ((Resource) items.get(0)).getLocalFilePath());
		// Writing the read select through Java serialization and back keeps the resource's URI.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(db.getSelect(1));
		Select copy = (Select) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals("http://localhost/a.png", ((Resource) copy.getItems().get(0)).getUri().toString());
		// The option and the inventory object both come back as Option; their ids 5 and 7 sum to
		// 12.
		assertEquals(Option.class, items.get(1).getClass());
		assertEquals(Option.class, items.get(2).getClass());
		assertEquals(12, ((Option) items.get(1)).getId() + ((Option) items.get(2)).getId());
		// Id 0 and an unknown id both give null.
		assertNull(db.getSelect(0));
		assertNull(db.getSelect(99));
		assertNull(db.getMessage(0));
		assertNull(db.getMessage(99));
		// A resource with null name, description and URI can still be stored and read back.
		db.insertResources(new ArrayList<>(Collections.singletonList(new Resource(9, "n", null, null, "b.png", Resource.ContentType.AUDIO))));
		assertEquals("b.png", db.getResource(9).getLocalFilePath());
		Message m = new Message();
		assertTrue(m.loadJSON(json("{'id':3,'title':'t','text':'x','texttype':'PLAIN_TEXT'}")));
		try {
			// The second copy of message 3 makes the batch throw, and message 3 is not found
			// afterwards.
			db.insertMessages(new ArrayList<>(Arrays.asList(m, m)));
			fail();
		} catch (GienException expected) {
		}
		assertNull(db.getMessage(3));
		// clean() drops what was stored, so select 1 is gone.
		db.clean();
		assertNull(db.getSelect(1));

		try {
			// Updating favorite 99, which was never added, throws with the error_updating_favorite
			// text.
			Phone.app().getFavoritesDatabase().updateReg(99, "http://x/", null, null, "x");
			fail();
		} catch (GienException e) {
			assertEquals(Phone.string(R.string.error_updating_favorite), e.getMessage());
		}
	}

	@Test
	public void storageListsOnlyFoldersHoldingBothFiles() throws Exception {
		// Gies/ gone while the app runs: it can't be listed, and no GIE is found.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Gies").delete());
		// Listing with the Resources argument gives an empty result.
		assertTrue(Storage.getPublicGies(Phone.app().getResources()).isEmpty());
		// install() recreates Gies/ with the sample folder.
		File sample = Phone.install("sample");
		// A folder holding only info.json, and a loose file, are not listed.
		File half = new File(sample.getParentFile(), "half");
		assertTrue(half.mkdir());
		Files.copy(new File(sample, "info.json").toPath(), new File(half, "info.json").toPath());
		Files.write(new File(sample.getParentFile(), "loose.json").toPath(), new byte[0]);

		assertEquals(Collections.singletonList(sample), Storage.getPublicGies());
		String raw = new String(Files.readAllBytes(new File(sample, "gie.json").toPath()), "UTF-8");
		// The content comes back with its newlines removed.
		assertEquals(raw.replace("\n", ""), Storage.getGieJsonContent(sample));
	}

	@Test
	public void communicationSendsQueryOrBodyAndThrowsOnFailures() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer server = GieServer.start(0, new File("stubs/gies"));
		String url = "http://localhost:" + server.getAddress().getPort() + "/sample/";
		GPSPosition at = new GPSPosition();
		at.setLatitude(41.5);
		at.setLongitude(2.25);
		try {
			GieServer.LOG.clear();
			// The second component names the path under the URL; the later components become
			// repeated param fields followed by latitude and longitude. GET puts them in the query
			// and POST in the body, where the space in "a b" is encoded as "+".
			Communication.sendFunction("GET", new ArrayList<>(Arrays.asList("get", "layer", "1")), at, url);
			Communication.sendFunction("POST", new ArrayList<>(Arrays.asList("post", "resource", "a b", "c")), at, url);
			assertEquals(Arrays.asList("GET /sample/layer query=param=1&latitude=41.5&longitude=2.25 body=",
					"POST /sample/resource query= body=param=a+b&param=c&latitude=41.5&longitude=2.25"), GieServer.LOG);
			// A path the server doesn't serve throws IOException.
			assertFails(url + "missing/");
		} finally {
			server.stop(0);
		}
		// Once the server has stopped, the same URL throws IOException too.
		assertFails(url);
	}

	private static void assertFails(String url) {
		try {
			Communication.downloadGieInfo(url);
			fail(url);
		} catch (IOException expected) {
		}
	}

	@Test
	public void updateMapReplacesALayerOrTheMapAndAlwaysEndsTheChange() throws Exception {
		File sample = Phone.install("sample");
		assertTrue(Phone.app().loadGie(new JSONObject(Storage.getGieJsonContent(sample)).getJSONObject("experience"), true, Phone.app()));
		// After both layer updates the map holds exactly two layers, L1 then L2.
		updateMap("{'layer':" + layer(2, "") + "}");
		updateMap("{'layer':" + layer(1, "") + "}");
		ArrayList<Layer> layers = Phone.app().getExperience().getMap().getLayers();
		assertEquals(2, layers.size());
		assertEquals("L1 L2", layers.get(0).getName() + " " + layers.get(1).getName());
		updateMap("{'map':{'id':2,'name':'m2','description':'d','layer':[],'origin':{'latitude':1,'longitude':2},"
				+ "'end':{'latitude':1,'longitude':2}}}");
		// Data that is not JSON still runs the service.
		updateMap("bad");
		ArrayList<String> statuses = new ArrayList<>();
		for (Intent i : shadowOf(Phone.app()).getBroadcastIntents()) {
			if ("uoc.tfc.gien.MAP_CHANGING".equals(i.getAction())) {
				statuses.add(i.getStringExtra("status"));
			}
		}
		// Each of the four updates, the bad one included, broadcasts one "start" and then one
		// "end".
		assertEquals(String.join(",", Collections.nCopies(4, "start,end")), String.join(",", statuses));
		assertEquals("m2", Phone.app().getExperience().getMap().getName());
	}

	private static void updateMap(String data) {
		// The service runs at once on this thread, so its broadcasts are recorded before the next
		// line.
		Phone.handle(new Intent(Phone.app(), UpdateMapIntentService.class).putExtra("data", data.replace('\'', '"')));
	}
}
