// Stand-in for Google Maps' GoogleMap (the maps library needs Google Play services on the phone;
// keeps the markers it is given and the last camera move).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate lastCameraUpdate;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * addMarker returns nothing here; Maps' returns the added Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        lastCameraUpdate = update;
    }

    /** Test hook: the markers added so far, oldest first. */
    public List<MarkerOptions> getAddedMarkers() {
        return markers;
    }

    /** Test hook: the last camera move, or null. */
    public CameraUpdate getLastCameraUpdate() {
        return lastCameraUpdate;
    }
}
