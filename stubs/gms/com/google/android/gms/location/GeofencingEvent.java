/* Stand-in for Google Play Services (not the real library): reads a geofence transition from an intent. */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * GeofencingApi sends its PendingIntent with a fill-in intent carrying the extras below. Tests may
 * build such an intent themselves to fake an event.
 */
public class GeofencingEvent {
    /** int: the transition, a Geofence.GEOFENCE_TRANSITION_* value. */
    public static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    /** ArrayList&lt;String&gt;: request ids of the triggering geofences. */
    public static final String EXTRA_TRIGGERING_IDS = "com.google.android.gms.location.EXTRA_TRIGGERING_IDS";
    /** int: the error code, -1 when there is no error. */
    public static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private final int transition;
    private final ArrayList<String> ids;
    private final int errorCode;

    private GeofencingEvent(int transition, ArrayList<String> ids, int errorCode) {
        this.transition = transition;
        this.ids = ids;
        this.errorCode = errorCode;
    }

    /**
     * Missing extras read as transition -1, no triggering geofences and no error.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_TRIGGERING_IDS);
        return new GeofencingEvent(intent.getIntExtra(EXTRA_TRANSITION, -1),
                (ids != null) ? ids : new ArrayList<String>(),
                intent.getIntExtra(EXTRA_ERROR_CODE, -1));
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /**
     * Only getRequestId is meaningful on the returned geofences.
     */
    public List<Geofence> getTriggeringGeofences() {
        List<Geofence> list = new ArrayList<>();
        for (String id : ids) {
            list.add(new Geofence(id, 0, 0, 0, 0));
        }
        return list;
    }
}
