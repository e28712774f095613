/* Stand-in for Google Play Services (not the real library): a change to the map camera. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Changes only the camera fields it holds; a null field keeps the camera's value. Made by
 * CameraUpdateFactory.
 */
public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final Float tilt;
    private final Float bearing;

    CameraUpdate(LatLng target, Float zoom, Float tilt, Float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    /** The camera after this update. */
    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition(
                (target != null) ? target : camera.target,
                (zoom != null) ? zoom : camera.zoom,
                (tilt != null) ? tilt : camera.tilt,
                (bearing != null) ? bearing : camera.bearing);
    }
}
