/* Stand-in for Google Play Services (not the real library): an API a GoogleApiClient can use. */
package com.google.android.gms.common.api;

/**
 * Added to a client with GoogleApiClient.Builder.addApi. An API that keeps state per client
 * overrides onClientDisconnected to drop it.
 */
public class Api {

    /**
     * Called by GoogleApiClient.disconnect() for every API the client added. Does nothing here.
     */
    protected void onClientDisconnected(GoogleApiClient client) {
    }
}
