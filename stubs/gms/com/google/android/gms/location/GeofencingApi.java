/* Stand-in for Google Play Services (not the real library): geofences checked against mock locations. */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Geofences are kept per client, process-wide, one per request id. Each position given to
 * FusedLocationProviderApi.setMockLocation is checked against the geofences of the connected
 * clients: entering a circle sends DWELL and leaving it sends EXIT, each only when the geofence
 * asked for it (ENTER is never sent). Geofences triggered together with the same PendingIntent go
 * in one intent. See GeofencingEvent for the extras.
 */
public class GeofencingApi {

    /** A geofence added by a client, with its PendingIntent and whether it holds the position. */
    private static class Registered {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        boolean inside;

        Registered(Geofence geofence, PendingIntent pendingIntent, boolean inside) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.inside = inside;
        }
    }

    private static final Map<GoogleApiClient, Map<String, Registered>> geofences = new LinkedHashMap<>();

    /** The last position given to setMockLocation, null before the first one. */
    private static Location lastLocation;

    GeofencingApi() {
    }

    /**
     * A geofence replaces one of the same client with the same request id. With
     * INITIAL_TRIGGER_DWELL, geofences asking for DWELL that hold the last mock position send
     * DWELL at once. The returned result is a success.
     */
    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
            PendingIntent pendingIntent) {
        Map<String, Registered> map = geofences.get(client);
        if (map == null) {
            map = new LinkedHashMap<>();
            geofences.put(client, map);
        }
        boolean initialDwell = (request.getInitialTrigger() & GeofencingRequest.INITIAL_TRIGGER_DWELL) != 0;
        ArrayList<String> dwell = new ArrayList<>();
        for (Geofence geofence : request.getGeofences()) {
            boolean inside = lastLocation != null && holds(geofence, lastLocation);
            map.put(geofence.getRequestId(), new Registered(geofence, pendingIntent, inside));
            if (initialDwell && inside && asks(geofence, Geofence.GEOFENCE_TRANSITION_DWELL)) {
                dwell.add(geofence.getRequestId());
            }
        }
        send(client.getContext(), pendingIntent, Geofence.GEOFENCE_TRANSITION_DWELL, dwell);
        return new PendingResult<>(new Status(0));
    }

    /** Drops the client's geofences added with this PendingIntent (compared with equals). */
    public void removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Map<String, Registered> map = geofences.get(client);
        if (map != null) {
            Iterator<Registered> it = map.values().iterator();
            while (it.hasNext()) {
                if (it.next().pendingIntent.equals(pendingIntent)) {
                    it.remove();
                }
            }
        }
    }

    /** Drops the client's geofences with these request ids. */
    public void removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
        Map<String, Registered> map = geofences.get(client);
        if (map != null) {
            map.keySet().removeAll(geofenceRequestIds);
        }
    }

    /** Called when the client disconnects. */
    void removeClient(GoogleApiClient client) {
        geofences.remove(client);
    }

    /** Called by FusedLocationProviderApi.setMockLocation after the listeners. */
    void onMockLocation(Location location) {
        lastLocation = location;
        for (Map.Entry<GoogleApiClient, Map<String, Registered>> e : new ArrayList<>(geofences.entrySet())) {
            GoogleApiClient client = e.getKey();
            if (!client.isConnected()) {
                continue;
            }
            // Request ids per PendingIntent, for each transition.
            Map<PendingIntent, ArrayList<String>> exits = new LinkedHashMap<>();
            Map<PendingIntent, ArrayList<String>> dwells = new LinkedHashMap<>();
            for (Registered r : e.getValue().values()) {
                boolean inside = holds(r.geofence, location);
                if (inside && !r.inside && asks(r.geofence, Geofence.GEOFENCE_TRANSITION_DWELL)) {
                    idsFor(dwells, r.pendingIntent).add(r.geofence.getRequestId());
                } else if (!inside && r.inside && asks(r.geofence, Geofence.GEOFENCE_TRANSITION_EXIT)) {
                    idsFor(exits, r.pendingIntent).add(r.geofence.getRequestId());
                }
                r.inside = inside;
            }
            // Exits go first, so leaving one geofence for another reads in order.
            for (Map.Entry<PendingIntent, ArrayList<String>> x : exits.entrySet()) {
                send(client.getContext(), x.getKey(), Geofence.GEOFENCE_TRANSITION_EXIT, x.getValue());
            }
            for (Map.Entry<PendingIntent, ArrayList<String>> d : dwells.entrySet()) {
                send(client.getContext(), d.getKey(), Geofence.GEOFENCE_TRANSITION_DWELL, d.getValue());
            }
        }
    }

    private static ArrayList<String> idsFor(Map<PendingIntent, ArrayList<String>> map, PendingIntent pi) {
        ArrayList<String> ids = map.get(pi);
        if (ids == null) {
            ids = new ArrayList<>();
            map.put(pi, ids);
        }
        return ids;
    }

    private static boolean holds(Geofence geofence, Location location) {
        float[] results = new float[1];
        Location.distanceBetween(geofence.latitude, geofence.longitude,
                location.getLatitude(), location.getLongitude(), results);
        return results[0] <= geofence.radius;
    }

    private static boolean asks(Geofence geofence, int transition) {
        return (geofence.transitionTypes & transition) != 0;
    }

    /** Sends the PendingIntent with the event extras; does nothing when ids is empty. */
    private static void send(Context context, PendingIntent pendingIntent, int transition,
            ArrayList<String> ids) {
        if (ids.isEmpty()) {
            return;
        }
        Intent fillIn = new Intent();
        fillIn.putExtra(GeofencingEvent.EXTRA_TRANSITION, transition);
        fillIn.putStringArrayListExtra(GeofencingEvent.EXTRA_TRIGGERING_IDS, ids);
        fillIn.putExtra(GeofencingEvent.EXTRA_ERROR_CODE, -1);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // A cancelled PendingIntent has nobody to deliver to.
        }
    }
}
