/*
 * Drives the location updates service with built location intents and checks against the stub
 * server and the preferences when a location is only saved and when it is also sent. Each delivery
 * waits until its latitude is saved, so the next step runs after the service has handled it.
 * Sending depends on the driver's saved status and on a last-sent time kept in the "location_time"
 * preferences, which the test rewinds or clears to open the sending window.
 */
package co.zalretra.hamloodriver.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import co.zalretra.hamloodriver.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LocationUpdatesIntentServiceTest extends AppTest {

    /** Delivers one location update as the location request's PendingIntent starts the service. */
    private static void deliver(double lat, double lng) throws Exception {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The intent names the service class directly and carries the location under
        // KEY_LOCATION_CHANGED.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationUpdatesIntentService.class)
                .setAction("co.zalretra.hamloodriver.action.PROCESS_UPDATES")
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, location);
        Robolectric.buildService(LocationUpdatesIntentService.class, intent).create().startCommand(0, 1);
        // The saved latitude is compared as text, so String.valueOf(lat) must match how the
        // service stores it, e.g. 35.71 is expected as "35.71".
        final String saved = String.valueOf(lat);
        waitFor(() -> saved.equals(preferences().getString("PREF_LAST_KNOWN_LOCATION_LAT", null)));
    }

    /**
     * The first seeded user's driver record holds location_updates, the count of received reports,
     * and location as [lat, lng].
     */
    private static JSONObject driver() throws Exception {
        return serverState().getJSONArray("users").getJSONObject(0).getJSONObject("driver");
    }

    @Test
    public void locationsAreSavedAndSentAtMostEvery20sWhileActive() throws Exception {
        logInAsDriver();
        // Status 1 marks the driver active, and the service needs that before it sends anything.
        preferences().edit().putString("PREF_STATUS", "{\"status\": 1}").commit();
        deliver(35.71, 51.41);
        waitFor(() -> driver().getInt("location_updates") == 1);
        assertEquals("51.41", driver().getJSONArray("location").getString(1));

        // Within 20 s of the last report the location is only saved.
        final Application app = RuntimeEnvironment.getApplication();
        // Waiting until the first send records its time keeps the second delivery from racing it.
        waitFor(() -> app.getSharedPreferences("location_time", Context.MODE_PRIVATE).contains("lastLocationSentTime"));
        deliver(35.72, 51.42);
        // After a second of running time the count must still be 1, showing nothing was sent.
        runFor(1000);
        assertEquals(1, driver().getInt("location_updates"));

        long sent = app.getSharedPreferences("location_time", Context.MODE_PRIVATE).getLong("lastLocationSentTime", 0);
        // Moving the stored time back 21 puts the last send outside the 20 s window, so the next
        // delivery must be sent.
        app.getSharedPreferences("location_time", Context.MODE_PRIVATE).edit().putLong("lastLocationSentTime", sent - 21).commit();
        deliver(35.73, 51.43);
        waitFor(() -> driver().getInt("location_updates") == 2);
        assertEquals("51.43", driver().getJSONArray("location").getString(1));

        // An inactive driver's location is saved, never sent.
        preferences().edit().putString("PREF_STATUS", "{\"status\": 0}").commit();
        // Clearing the time removes the window, so only the inactive status can stop this send.
        app.getSharedPreferences("location_time", Context.MODE_PRIVATE).edit().clear().commit();
        deliver(35.74, 51.44);
        runFor(1000);
        assertEquals(2, driver().getInt("location_updates"));
        // The result string starts with "lat,lng" before its first space, so "35.74,51.44" shows
        // the latest location was recorded even though it was not sent.
        assertEquals("35.74,51.44", preferences().getString("location-update-result", "").split(" ")[0]);
    }
}
