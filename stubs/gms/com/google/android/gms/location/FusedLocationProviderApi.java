/* Stand-in for Google Play Services (not the real library): location updates driven by setMockLocation. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * There is no GPS: positions come only from setMockLocation, called by tests and runs.
 * Callbacks run on the calling thread.
 */
public class FusedLocationProviderApi {

    /** Listeners per client, process-wide. */
    private static final Map<GoogleApiClient, List<LocationListener>> listeners = new LinkedHashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * Registering a listener again for the same client replaces it (it is not added twice). The
     * request is not kept.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
            LocationListener listener) {
        List<LocationListener> list = listeners.get(client);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(client, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    /**
     * Hands the location to every listener of every connected client, then evaluates the
     * geofences of the connected clients against it. The client is not used and may be null.
     */
    public void setMockLocation(GoogleApiClient client, Location location) {
        // Copied first, as a listener may register or remove listeners.
        List<LocationListener> targets = new ArrayList<>();
        for (Map.Entry<GoogleApiClient, List<LocationListener>> e : listeners.entrySet()) {
            if (e.getKey().isConnected()) {
                targets.addAll(e.getValue());
            }
        }
        for (LocationListener listener : targets) {
            listener.onLocationChanged(location);
        }
        LocationServices.GeofencingApi.onMockLocation(location);
    }

    /** Called when the client disconnects. */
    void removeClient(GoogleApiClient client) {
        listeners.remove(client);
    }
}
