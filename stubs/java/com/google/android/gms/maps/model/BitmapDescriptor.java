/*
 * Stand-in for Google Play services' BitmapDescriptor (com.google.android.gms.maps.model): a marker
 * image, made by BitmapDescriptorFactory from a drawable resource or a Bitmap.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in getter: the drawable resource, or 0 when made from a Bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in getter: the Bitmap, or null when made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
