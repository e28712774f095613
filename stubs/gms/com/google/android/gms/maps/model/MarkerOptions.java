/* Stand-in for Google Play Services (not the real library): how to draw a marker. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private float alpha = 1;
    private BitmapDescriptor icon;
    private LatLng position;

    public MarkerOptions alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public float getAlpha() {
        return alpha;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public LatLng getPosition() {
        return position;
    }
}
