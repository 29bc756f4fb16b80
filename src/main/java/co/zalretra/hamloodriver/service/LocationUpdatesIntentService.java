/*
 * Handles fused location results delivered as intents with the PROCESS_UPDATES action. Every last
 * location is saved locally. When the driver has active status, the location is also sent to the
 * server, throttled by a timestamp in the "location_time" preferences. That timestamp is updated
 * only when the server responds, so failed sends are retried on the next update.
 */
package co.zalretra.hamloodriver.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.util.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationResult;

public class LocationUpdatesIntentService extends IntentService {

    private static final String logTag = LocationUpdatesIntentService.class.getSimpleName();

    public LocationUpdatesIntentService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("co.zalretra.hamloodriver.action.PROCESS_UPDATES".equals(action)) {
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {

                    final Location location = result.getLastLocation();
                    AppUtils.saveLocation(this, location);

                    if (AppUtils.hasActiveStatus()) {


                        // Seconds, matching the stored timestamp.
                        final long now = System.currentTimeMillis() / 1000;

                        long lastSentLocationTime = HamlooApplication.getAppContext()
                                .getSharedPreferences("location_time", Context.MODE_PRIVATE)
                                .getLong("lastLocationSentTime", 0);
                        // With the default of 0 the first update always sends. If the last send
                        // was at 1000, an update at 1015 is skipped (15 is not over 20) and one at
                        // 1021 is sent.
                        if (now - lastSentLocationTime > 20) {
                            HamlooWebService.getInstance(HamlooApplication.getAppContext())
                                    .updateLocation(location, new Response.Listener() {
                                        @Override
                                        public void onResponse(Object response) {
                                            // Stores the time captured before the request, not the
                                            // time the response arrived.
                                            HamlooApplication.getAppContext()
                                                    .getSharedPreferences("location_time", Context.MODE_PRIVATE)
                                                    .edit().putLong("lastLocationSentTime", now).apply();                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                        }
                                    });
                        }

                    }
                }
            }
        }
    }
}
