/*
 * Stand-in for Google Play services' GoogleMap (com.google.android.gms.maps), whose renderer works
 * only through the Play services app on a device. This one keeps what the app gives it: markers,
 * polylines, the camera position, the my-location switch and the UiSettings; the placeholder view
 * of SupportMapFragment draws the markers and polylines. getMarkers() and getPolylines() are
 * stand-in getters for tests.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;

    /** The view that shows this map (set by SupportMapFragment), redrawn on each change. */
    View view;

    /** Stand-in: SupportMapFragment makes one per fragment; tests may make their own. */
    public GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        changed();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        changed();
        return polyline;
    }

    /** Removes all markers and polylines. */
    public void clear() {
        markers.clear();
        polylines.clear();
        changed();
    }

    public void moveCamera(CameraUpdate update) {
        // Takes the update's zoom as it is; Play services' map clamps it to the map's minimum and
        // maximum zoom levels.
        cameraPosition = update.position;
        changed();
    }

    /** The stand-in has no animation: the camera is at the update's position when this returns. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Stores the switch without any permission check; Play services' map throws
        // SecurityException when the app lacks location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Stand-in getter: the markers on the map, oldest first (the map's own list). */
    public List<Marker> getMarkers() {
        return markers;
    }

    /** Stand-in getter: the polylines on the map, oldest first (the map's own list). */
    public List<Polyline> getPolylines() {
        return polylines;
    }

    private void changed() {
        if (view != null) {
            view.invalidate();
        }
    }
}
