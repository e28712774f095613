/* Stand-in for Google Play Services (not the real library): a map that only records what is drawn. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is rendered. The map keeps the markers, polylines, polygons and circles added, the
 * camera and the UI flags, for tests to read. Taps are simulated with clickMarker.
 */
public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<PolylineOptions> polylines = new ArrayList<>();
    private final List<PolygonOptions> polygons = new ArrayList<>();
    private final List<CircleOptions> circles = new ArrayList<>();
    /** Starts at latitude 0, longitude 0, zoom 0, tilt 0, bearing 0. */
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private OnMarkerClickListener markerClickListener;
    private int nextMarkerId;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // There is no location dot to show.
    }

    /** Always the same object. */
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.applyTo(camera);
    }

    /** Moves the camera at once, then calls callback.onFinish() when a callback is given. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Forgets the markers, polylines, polygons and circles. Marker ids are not reused. */
    public void clear() {
        markers.clear();
        polylines.clear();
        polygons.clear();
        circles.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public void addCircle(CircleOptions options) {
        circles.add(options);
    }

    public void addPolyline(PolylineOptions options) {
        polylines.add(options);
    }

    public void addPolygon(PolygonOptions options) {
        polygons.add(options);
    }

    /** null removes the listener. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * Simulates a tap on the marker: returns what the listener returns, or false when there is
     * no listener.
     */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** The markers drawn since the last clear(), in order; a copy. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** A copy, in order. */
    public List<PolylineOptions> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** A copy, in order. */
    public List<PolygonOptions> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** A copy, in order. */
    public List<CircleOptions> getCircles() {
        return new ArrayList<>(circles);
    }
}
