/* Stand-in for Google Play Services (not the real library): a marker icon. */
package com.google.android.gms.maps.model;

/**
 * Only default marker icons exist here, so an icon is just its hue.
 */
public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
