package uoc.tfc.gien;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONObject;

import uoc.tfc.gien.database.FavouritesSQLite;
import uoc.tfc.gien.database.GieSQLite;
import uoc.tfc.gien.entities.Experience;
import uoc.tfc.gien.entities.GieInfo;
import uoc.tfc.gien.entities.geo.GPSPosition;
import uoc.tfc.gien.entities.geo.SinglePointObject;
import uoc.tfc.gien.entities.interactive.Select;
import uoc.tfc.gien.geofencing.Geofencing;
import uoc.tfc.gien.storage.Storage;
import uoc.tfc.gien.ui.MapActivity;

public class GlobalApplicationData extends Application {

	private GieInfo gieInfo;
	private boolean onlineGie;
	private Geofencing geofencing;
	private boolean storageAccess;
	private GPSPosition location;
	private String serverUrl;
	private GieSQLite database;
	private FavouritesSQLite FavoritesDatabase;
	/**
	 * Keys are Integers, so iterating the TreeMap gives the selects in ascending key order.
	 */
	private TreeMap<Integer, Select> queuedSelects;
	private boolean fromFavorites;
	// Map geofence IDs with their corresponding SinglePointObject:
	private TreeMap<String, SinglePointObject> geofenceSPOMap;
	// Main Experience of this iGIE: 
	private Experience gie;
	
	// Folder where GIE files are placed:
	private File gieFolder;

	// True if user has enabled the notification sound alert
	private boolean soundNotifications;
	
	/**
	 * Every field is initialised here, so getters return non-null objects, except serverUrl,
	 * geofencing and gieFolder, which are set later.
	 */
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// Keeps a single Experience object for all session:
		setExperience(new Experience());
		setGieInfo(new GieInfo());
		
		// Stores whether Storage.init reported that storage access is available.
		setStorageAccess(Storage.init());

		setLocation(new GPSPosition());
		setDatabase(GieSQLite.getInstance(this));
		setFavoritesDatabase(FavouritesSQLite.getInstance(this));
		// The setter is private, so this queue is created once and then only changed through
		// getQueuedSelects.
		setQueuedSelects(new TreeMap<Integer, Select>());

		// Map geofence IDs with their corresponding SinglePointObject:
		geofenceSPOMap = new TreeMap<String, SinglePointObject>();
	}
	
	public Experience getExperience() {
		return gie;
	}
	
	public void setExperience(Experience m) {
		gie = m;
	}

	public GieInfo getGieInfo() {
		return gieInfo;
	}

	public void setGieInfo(GieInfo gieInfo) {
		this.gieInfo = gieInfo;
	}	
	
	public String getServerUrl() {
		return serverUrl;
	}

	
	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	
	public boolean isOnlineGie() {
		return onlineGie;
	}

	public void setOnlineGie(boolean onlineGie) {
		this.onlineGie = onlineGie;
	}

	public Geofencing getGeofencing() {
		return geofencing;
	}

	public void setGeofencing(Geofencing g) {
		geofencing = g;
	}

	public boolean isStorageAccess() {
		return storageAccess;
	}

	public void setStorageAccess(boolean storageAccess) {
		this.storageAccess = storageAccess;
	}

	public GPSPosition getLocation() {
		return location;
	}

	public void setLocation(GPSPosition location) {
		this.location = location;
	}

	public GieSQLite getDatabase() {
		return database;
	}

	public void setDatabase(GieSQLite database) {
		this.database = database;
	}

	public TreeMap<Integer, Select> getQueuedSelects() {
		return queuedSelects;
	}

	private void setQueuedSelects(TreeMap<Integer, Select> queuedSelects) {
		this.queuedSelects = queuedSelects;
	}

	/**
	 * @return the favoritesDatabase
	 */
	public FavouritesSQLite getFavoritesDatabase() {
		return FavoritesDatabase;
	}

	/**
	 * @param favoritesDatabase the favoritesDatabase to set
	 */
	public void setFavoritesDatabase(FavouritesSQLite favoritesDatabase) {
		FavoritesDatabase = favoritesDatabase;
	}

	/**
	 * @return the fromFavorites
	 */
	public boolean isFromFavorites() {
		return fromFavorites;
	}

	/**
	 * @param fromFavorites the fromFavorites to set
	 */
	public void setFromFavorites(boolean fromFavorites) {
		this.fromFavorites = fromFavorites;
	}

	public TreeMap<String, SinglePointObject> getGeofenceSPOMap() {
		return geofenceSPOMap;
	}
	
	/**
	 * Helper method to obtain a SinglePointObject of a given Geofence ID.
	 * @param ID
	 * @return
	 */
	public SinglePointObject getSPO(String ID) {
		// Returns null when no SinglePointObject is mapped to this geofence ID. A null ID makes
		// TreeMap throw NullPointerException.
		return geofenceSPOMap.get(ID);
	}
	
	public File getGieFolder() {
		return gieFolder;
	}


	public void setGieFolder(File gieFolder) {
		this.gieFolder = gieFolder;
	}
	

	public boolean isSoundNotifications() {
		return soundNotifications;
	}


	public void setSoundNotifications(boolean soundNotifications) {
		this.soundNotifications = soundNotifications;
	}

	
	/**
	 * Start the Core Service that controls GPS and Geofence requests and notifications. 
	 * It needs to be started from the Activity.
	 */
	public void startCoreService(Context context) {
			
		// Starting the service more than once creates no second instance; it only runs
		// onStartCommand again.
		startService(new Intent(context, CoreService.class));
	}

	/**
	 * Method to start the MapActivity.
	 */
	public void startMapActivity(Context context) {

		// startActivity is called on the Application, not on the given context, so
		// FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TASK drops the existing task, so Back does not
		// return to the loading screens.
		Intent mapIntent = new Intent(context, MapActivity.class);
		// Remove warning (of calling from non-Activity Context):
		mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(mapIntent);
	}

	/**
	 * Method to start both MapActivity and CoreService.
	 */
	public void startCore(Context context) {
		// The service is started before the map so that GPS and geofencing begin as early as
		// possible.
		startCoreService(context);
		startMapActivity(context);
	}

	/**
	 * Sends a broadcast to start (or end) a geofence changes status to avoid 
	 * executing phantom geofence events.
	 * @param starting
	 */
	public void broadcastMapChanging(Context context, boolean starting) {

		Intent i = new Intent("uoc.tfc.gien.MAP_CHANGING");

		if (starting) {
			// CoreService removes all geofences on "start" and rebuilds them on "end". Callers
			// must send "end" after every "start", or geofencing stays off.
			i.putExtra("status", "start");
		} else {
			i.putExtra("status", "end");			
		}

		context.sendBroadcast(i);
	}

	
	/**
	 * Inits the global application GIE info with data from a JSON Object.
	 * @param jsonInfo
	 * @return
	 */
	public boolean loadGieInfo(JSONObject jsonInfo) {
		
		// A fresh GieInfo replaces the old one before parsing, so a failed load leaves a new,
		// partly filled object rather than the previous info.
		setGieInfo(new GieInfo());

		return gieInfo.loadJSON(jsonInfo);
	}


	/**
	 * 
	 * @param jsonGie	The JSON Object can be a file existent in local storage (offline GIE) or a
	 * 					message received when connecting to a server (online GIE).
	 * @return
	 */
	public boolean loadGie(JSONObject jsonGie, boolean isOnline, Context context) {

		// Same as loadGieInfo: the previous Experience is discarded even if the new JSON fails to
		// load.
		setExperience(new Experience());
		
		return gie.loadJSON(jsonGie, isOnline, context);
	}	
}
