/* Stand-in for Google Play Services (not the real library): location update settings. */
package com.google.android.gms.location;

/**
 * Only stored; the stand-in sends locations when setMockLocation is called, whatever the interval.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        // Not kept: mock locations have no accuracy.
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
