/*
 * Stand-in for Google Play services' Marker (com.google.android.gms.maps.model): a marker on a
 * GoogleMap, made by GoogleMap.addMarker from the MarkerOptions as they were at that call.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final List<Marker> owner;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final float anchorU;
    private final float anchorV;

    /** Stand-in: made by GoogleMap.addMarker; owner is the map's marker list, which remove() leaves. */
    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.anchorU = options.getAnchorU();
        this.anchorV = options.getAnchorV();
    }

    public LatLng getPosition() {
        return position;
    }

    /** Stand-in getter: the icon that the options gave. */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    /** Stand-in getter: the horizontal anchor that the options gave. */
    public float getAnchorU() {
        return anchorU;
    }

    /** Stand-in getter: the vertical anchor that the options gave. */
    public float getAnchorV() {
        return anchorV;
    }

    public void remove() {
        // Removal only drops the marker from the map's list and does not invalidate the
        // placeholder view, so the marker stays drawn until the next redraw. The real map takes it
        // off the screen at once.
        owner.remove(this);
    }
}
