/* Stand-in for Google Play Services (not the real library): entry point of the location APIs. */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * State is process-wide and kept per GoogleApiClient. A client that added API and disconnects
 * loses its location listeners and geofences.
 */
public class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    public static final Api API = new Api() {
        @Override
        protected void onClientDisconnected(GoogleApiClient client) {
            FusedLocationApi.removeClient(client);
            GeofencingApi.removeClient(client);
        }
    };

    private LocationServices() {
    }
}
