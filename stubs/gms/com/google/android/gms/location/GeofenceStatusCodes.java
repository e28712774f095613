/* Stand-in for Google Play Services (not the real library): text for geofence error codes. */
package com.google.android.gms.location;

public class GeofenceStatusCodes {

    private GeofenceStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        return "Geofence status code " + statusCode;
    }
}
