/*
 * Stand-in for Google Play services' CameraUpdate (com.google.android.gms.maps): a camera position
 * that GoogleMap.moveCamera / animateCamera moves to, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
