package uoc.tfc.gien.geofencing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import uoc.tfc.gien.Constants;
import uoc.tfc.gien.GlobalApplicationData;
import uoc.tfc.gien.entities.geo.GPSPosition;
import uoc.tfc.gien.entities.geo.SinglePointObject;

/**
 * Process-wide singleton holding the geofences to register and their PendingIntent.
 */
public class Geofencing {
    private static Geofencing instance;
    private GoogleApiClient googleApiClient;
    private Context context;
    private PendingIntent geofencePendingIntent;
    private Geofence.Builder geofenceBuilder = new Geofence.Builder();
    private List<Geofence> geofenceList = new ArrayList<>();
    private GlobalApplicationData app;

    /**
     * After the first call the context is ignored and the existing instance is returned, using the
     * given GoogleApiClient from then on (a restarted CoreService brings a new one).
     */
    public static synchronized Geofencing getInstance(Context cntxt, GoogleApiClient gApiClient){
        if (instance != null) {
            instance.googleApiClient = gApiClient;
            return instance;
        } else {
            // The context is only used at creation time
            instance = new Geofencing(cntxt, gApiClient);
            return instance;
        }
    }

    /**
     * Returns null until the two-argument version has run once.
     */
    public static synchronized Geofencing getInstance(){
        if (instance != null) {
            return instance;
        } else {
            return null;
        }
    }

    private Geofencing(Context cntxt, GoogleApiClient gApiClient) {
        this.context = cntxt;
        this.googleApiClient = gApiClient;
        // The application object must be GlobalApplicationData.
        this.app = (GlobalApplicationData) context.getApplicationContext();
    }

    /**
     * The request id is the SPO id as a string; the map keys and notification ids rely on it.
     * Dwell fires after 3000 ms inside the radius. The builder is shared, so every field is set
     * again on each call.
     */
    public Geofence createGeofence(SinglePointObject spo) {
        GPSPosition coord = spo.getCenter();

        // Build the geofence, use the id as string
        return geofenceBuilder
                .setRequestId(String.valueOf(spo.getId()))
                .setCircularRegion(coord.getLatitude(), coord.getLongitude(), (float) spo.getActionRadiusMeters())
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(Constants.LOITERING_DELAY_MS)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_DWELL | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    /**
     * Unlike addGeofence, this adds no SPO map entry.
     */
    public void addGeofenceToList(Geofence geofence) {
        this.geofenceList.add(geofence);
    }

    public void addGeofence(SinglePointObject spo) {
        try {
            // If building the geofence throws, neither the list nor the map changes.
            this.geofenceList.add(this.createGeofence(spo));

            // Set at SPO-geofence ID Map, used to get the notification text and sound
            this.app.getGeofenceSPOMap().put(String.valueOf(spo.getId()), spo);
        } catch (Exception ex) { }
    }

    /**
     * Includes every geofence added since the last removeGeofences(). INITIAL_TRIGGER_DWELL
     * makes geofences the device is already inside fire after the loitering delay.
     */
    public GeofencingRequest getGeofencingRequest(){
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL);
        builder.addGeofences(this.geofenceList);
        return builder.build();
    }

    public PendingIntent getGeofencePendingIntent() {
        // Return a Geofence PendingIntent
        if (this.geofencePendingIntent != null){
            return this.geofencePendingIntent;
        } else {
            Intent intent = new Intent(this.context, GeofenceTransitionsIntentService.class);
            // Cached so that adding and removing geofences use the same PendingIntent.
            this.geofencePendingIntent =  PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            return this.geofencePendingIntent;
        }
    }

    /**
     * Map entries are kept when the API call fails, as the geofences stay registered then.
     */
    public void removeGeofences(ArrayList<String> requestIds) {
        try {
            LocationServices.GeofencingApi.removeGeofences(googleApiClient, requestIds);
        } catch (Exception ex) {
            return;
        }
        // Remove all requestId as key in geofenceSPOMap
        for (String requestId: requestIds) {
            this.app.getGeofenceSPOMap().remove(requestId);
        }
    }

    /**
     * Removes every geofence registered with this PendingIntent and clears the whole map and
     * geofenceList, so a rebuilt map registers only its own points.
     */
    public void removeGeofences() {
        try {
            LocationServices.GeofencingApi.removeGeofences(googleApiClient, this.getGeofencePendingIntent());
        } catch (Exception ex) {

        }
        // Remove all requestId as key in geofenceSPOMap
        this.app.getGeofenceSPOMap().clear();
        this.geofenceList.clear();
    }

}
