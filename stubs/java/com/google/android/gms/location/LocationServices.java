/*
 * Stand-in for Google Play services' LocationServices (com.google.android.gms.location): the entry
 * points to the location APIs, which the stand-ins SettingsApi and FusedLocationProviderApi serve.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API");
    public static final SettingsApi SettingsApi = new SettingsApi();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }
}
