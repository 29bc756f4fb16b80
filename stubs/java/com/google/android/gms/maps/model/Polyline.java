/*
 * Stand-in for Google Play services' Polyline (com.google.android.gms.maps.model): a line on a
 * GoogleMap, made by GoogleMap.addPolyline from the PolylineOptions as they were at that call.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Stand-in: made by GoogleMap.addPolyline; owner is the map's polyline list, which remove() leaves. */
    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
        this.points = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        this.width = options.getWidth();
        this.color = options.getColor();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        // Like Marker.remove, this leaves the placeholder unredrawn, while the real map erases the
        // line at once.
        owner.remove(this);
    }
}
