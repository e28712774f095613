/* Stand-in for Google Play Services (not the real library): a marker drawn on a GoogleMap. */
package com.google.android.gms.maps.model;

/**
 * Made by GoogleMap.addMarker, which gives ids "m0", "m1"... unique per map.
 */
public final class Marker {
    private final String id;
    private final LatLng position;
    private final float hue;

    /** Position and hue are taken from the options now; the hue is 0 without an icon. */
    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.position = options.getPosition();
        this.hue = (options.getIcon() != null) ? options.getIcon().hue : 0;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getHue() {
        return hue;
    }
}
