package uoc.tfc.gien;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Iterator;

import uoc.tfc.gien.communication.SendLocationIntentService;
import uoc.tfc.gien.entities.Experience;
import uoc.tfc.gien.entities.geo.GPSPosition;
import uoc.tfc.gien.entities.geo.GeoObject;
import uoc.tfc.gien.entities.geo.Layer;
import uoc.tfc.gien.entities.geo.SinglePointObject;
import uoc.tfc.gien.geofencing.Geofencing;

/**
 * The aim of this Service is to provide and update the user position (via GPS) and 
 * Geofence transition Events. That way, there is only one GPS sensor querying GPS satellites,
 * and spread the position from his singleton.
 *
 */
public class CoreService extends Service implements

		// Needed for requesting location updates:
		LocationListener,

		// Needed for setting up the connection to GoogleApiClient:
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<Status> {


	final String TAG = "CoreService";

    /**
     * The desired interval for location updates. Inexact. Updates may be more or less frequent.
     * Used also when the experience requires to connect with the server on a regular basis.
     */
    private int mGPSRefreshInterval;
    /**
     * Set only for online experiences that connect regularly and when "low_network_use" is on.
     * Otherwise it keeps its default of 0. When set, it is never below
     * LOW_NETWORK_USE_INTERVAL_MS.
     */
    private int connectionInterval;
    /**
     * Elapsed-realtime ms from which the next regular server connection is due.
     */
    private long nextConnection;
    
    private GlobalApplicationData app;
    private LocationRequest mLocationRequest;
    private GoogleApiClient mGoogleApiClient;
    private Geofencing geoFencing;
    private BroadcastReceiver receiverMapChanging;
    
	/**
	 * Just to show messages
	 * @param msg
	 */
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public int getGPSRefreshInterval() {
		return mGPSRefreshInterval;
	}

	public void setGPSRefreshInterval(int interval) {
		mGPSRefreshInterval = interval;
	}

	@Override
	public void onCreate() {

		// Store application instance to use singleton methods from MainApp:
		app = (GlobalApplicationData) this.getApplicationContext();
		
		// Create notification while this service will run in background:
		Intent i = new Intent(this, StartPointActivity.class);

		// FLAG_UPDATE_CURRENT reuses any existing PendingIntent with request code 0 and replaces
		// its extras.
		PendingIntent resultPendingIntent = PendingIntent.getActivity
				(this.getApplication(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

		// GieInfo is never null here: the application creates one at startup and loadGieInfo
		// replaces it with a new one.
		Notification notification  = new Notification.Builder(this)
        .setContentTitle(app.getGieInfo().getName())
        .setContentText(app.getGieInfo().getDescription())
        .setContentIntent(resultPendingIntent)
        .setSmallIcon(R.drawable.ic_notification)
        .build();

		// A foreground service needs a non-zero notification id, and -1 meets that. Running in the
		// foreground keeps GPS tracking alive while the app is in the background.
		startForeground(-1, notification);
	   		
        // Request GPS location updates:
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        
        // Turn user settings into app preferences:
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        
        // User allows notification sounds:
        app.setSoundNotifications(sharedPref.getBoolean("allow_sound_notifications", true));
        
        /**
         * User may prefer a lower GPS refresh rate, which saves battery but
         * also reduces recognition accuracy.
         */
        if (sharedPref.getBoolean("low_gps_refresh", false)) {
        	// This value is read only in onConnected. Changing it after the client connects needs
        	// changeLocationRequestInterval.
        	setGPSRefreshInterval(Constants.LOW_GPS_REFRESH_INTERVAL_MS);
        } else {
        	setGPSRefreshInterval(Constants.HIGH_GPS_REFRESH_INTERVAL_MS);
        }

        /**
         * Network use refresh check only of online (server) experiences, not 
         * (local) offline experiences
         */
        Experience exp = app.getExperience();
        // "low_network_use" defaults to true, so the 60 s floor applies unless the user turns it
        // off.
        if (app.isOnlineGie() && exp.isConnectRegularly() 
				&& sharedPref.getBoolean("low_network_use", true)) {
        	int expConInterval = exp.getConnectionInterval();

        	// Force min value to avoid too much network usage:
        	if (expConInterval < Constants.LOW_NETWORK_USE_INTERVAL_MS) {
        		// For example, an experience asking for 20000 ms gets 60000 ms, while 90000 ms is
        		// kept as it is.
        		connectionInterval = Constants.LOW_NETWORK_USE_INTERVAL_MS;
        	} else {
        		connectionInterval = expConInterval;
        	}
        }

        // Intent filter for incoming map changes:
        IntentFilter intentFilterMapChanging = new IntentFilter();
        // This action string must match the one sent by
        // GlobalApplicationData.broadcastMapChanging.
        intentFilterMapChanging.addAction("uoc.tfc.gien.MAP_CHANGING");

		// Map has been updated:
        receiverMapChanging = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String status = intent.getStringExtra("status");
				// Only "start" and "end" are acted on; any other status is ignored.
				if (status.compareTo("start") == 0) {
					// Since will started edit map, remove all current geofences:
					geoFencing.removeGeofences();

				} else if (status.compareTo("end") == 0) {
					// Map has been edit, rebuild Geofences from new Map:
					refreshGeofences();
				}
			}
		};
		registerReceiver(receiverMapChanging, intentFilterMapChanging);
	}

	

	/**
	 * Called when a component starts this Service with `startService`.
	 * Connects to GoogleApiClient; the service keeps running until it is stopped.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Runs on every startService call. START_STICKY has the system restart the service after
		// it is killed, possibly with a null intent, and the intent is not read here.
		mGoogleApiClient.connect();
		return START_STICKY;
	}	
	
	@Override
	public void onDestroy() {
		
		// Remove notification for this service because it is stopped:
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app has posted, not just the foreground one.
		notificationManager.cancelAll();

		// Remove Geofences:
		if (geoFencing != null) {
			// geoFencing and the receiver are null if onCreate or onConnected never got that far.
			geoFencing.removeGeofences();
		}

		// Remove Geofence changes receiver:
		if (receiverMapChanging != null) {
			this.unregisterReceiver(receiverMapChanging);
		}
		
        // Errors while disconnecting are swallowed so that onDestroy always completes.
        try {
          if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
          }
        } catch (Exception e) {

        }
	}
	

	/**
	 * This service does not have a bindable interface
	 */
	@Override
	public IBinder onBind(Intent intent) {
	    // Returning null means binding is not supported; the service is used only through
	    // startService.
	    return null;
	}
	
	/**
	 * Sends a broadcast to any listener apps
	 * @param Location l
	 */
	private void broadcastLocation(Location l) {
		
	    Intent i = new Intent("uoc.tfc.gien.LOCATION_CHANGE");
	    
	    // Extra layout is [0] = latitude and [1] = longitude, both in degrees.
	    double[] locArray = new double[2];
	    locArray[0] = l.getLatitude();
	    locArray[1] = l.getLongitude();
	    
	    i.putExtra("location", locArray);

	    sendBroadcast(i);
	}

	
	/**
	 * Call when the application receives a new location
	 * @param location
	 */
	@Override	
    public void onLocationChanged(Location location) {
		
		// Listeners are notified before the shared GPSPosition is updated. That object is changed
		// in place, so everyone holding it sees the new values.
		broadcastLocation(location);
		
		GPSPosition pos = app.getLocation();		
		pos.setLatitude(location.getLatitude());
		pos.setLongitude(location.getLongitude());

		// REGULARLY policy: the position goes to the server every connectionInterval ms, or at
		// each update while connectionInterval is 0.
		if (app.isOnlineGie() && app.getExperience().isConnectRegularly()
				&& SystemClock.elapsedRealtime() >= nextConnection) {
			nextConnection = SystemClock.elapsedRealtime() + connectionInterval;
			startService(new Intent(this, SendLocationIntentService.class));
		}
    }

    @Override
    public void onConnectionFailed(ConnectionResult cResult) {
  	  showToast("CoreServiceGoogleApiClient connection has failed: " + cResult.toString());
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // The interval is taken from mGPSRefreshInterval at connection time.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(getGPSRefreshInterval());

		LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);

		// geoFencing is assigned only here. refreshGeofences and the map-change receiver rely on
		// it being non-null, so they need a connected client.
		geoFencing = Geofencing.getInstance(this, mGoogleApiClient);
		app.setGeofencing(geoFencing);

		// Geofences are rebuilt from the current map and handed to the GeofencingApi.
		refreshGeofences();
    }

	/**
	 * Rebuilds geofences from every layer of the main map and registers them with the
	 * GeofencingApi. Only SINGLE_POINT objects get a geofence; other object types are skipped.
	 */
	private void refreshGeofences() {

		// Remove all active Geofences before trying to add (if exist a previous session) new ones:
		geoFencing.removeGeofences();

		// Check if main map has geofences and add:
		ArrayList<Layer> layers = app.getExperience().getMap().getLayers();
		Iterator<Layer> it = layers.iterator();
		while(it.hasNext()) {

			Layer l = it.next();
			Iterator<GeoObject> itg = l.getObjects().iterator();
			while(itg.hasNext()) {

				GeoObject gObj = itg.next();
				if (gObj.getType()== GeoObject.Type.SINGLE_POINT) {
					geoFencing.addGeofence((SinglePointObject)gObj);
				}
			}
		}

		LocationServices.GeofencingApi.addGeofences(
				// The GoogleApiClient that was connected.
				mGoogleApiClient,
				// The GeofenceRequest object.
				geoFencing.getGeofencingRequest(),
				// A pending intent that that is reused when calling removeGeofences(). This
				// pending intent is used to generate an intent when a matched geofence
				// transition is observed.
				geoFencing.getGeofencePendingIntent()
		).setResultCallback(this); // Result processed in onResult().
	}

    /**
     * Needs onConnected to have run, so that mLocationRequest exists. Registering the same
     * listener again replaces its previous location request instead of adding a second one.
     */
    public void changeLocationRequestInterval(long refreshInterval_ms) {

         mLocationRequest.setInterval(refreshInterval_ms);

        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }



    @Override
    public void onConnectionSuspended(int cause) {
    	showToast("CoreService - GoogleApiClient connection has been suspend: " + Integer.toString(cause));
    }



	/**
	 * The result of addGeofences is not examined.
	 */
	@Override
	public void onResult(Status status) {
	}
}
