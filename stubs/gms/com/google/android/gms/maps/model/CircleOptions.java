/* Stand-in for Google Play Services (not the real library): how to draw a circle. */
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;
    private int fillColor;
    private float strokeWidth;
    private float zIndex;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    /** In meters. */
    public CircleOptions radius(double radius) {
        // Not kept: nothing reads it.
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public int getFillColor() {
        return fillColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public float getZIndex() {
        return zIndex;
    }
}
