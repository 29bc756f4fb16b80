/*
 * Stand-in for Google Play services' FusedLocationProviderApi (com.google.android.gms.location; an
 * interface there), which takes its locations from the Play services app on a device. The stand-in
 * takes them from Android's own LocationManager (GPS provider): requestLocationUpdates hands the
 * device's last known location, when there is one, to the PendingIntent at once and registers the
 * PendingIntent with LocationManager for the later ones (one request per PendingIntent, a new call
 * replaces it); removeLocationUpdates forgets it. Each update is the intent extra that
 * LocationResult.extractResult reads (LocationManager.KEY_LOCATION_CHANGED).
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** Needs the location permission, as the real one does (SecurityException without it). */
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        // Works whether or not the client is connected; Play services throws IllegalStateException
        // for a client that is not connected yet.
        Context context = client.getContext();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // Only the request's interval reaches LocationManager; its fastest interval and priority
        // are ignored, which Play services honours.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, callbackIntent);
        if (last != null) {
            try {
                callbackIntent.send(context, 0, new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, last));
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(callbackIntent);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
