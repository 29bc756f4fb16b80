/*
 * Checks how the app's start registers the push token with the server. The token read from the
 * "onesignal_stub" store is kept under PREF_ONESIGNAL_TOKEN while logged out, sent once a driver
 * is logged in and the process starts again, and the key is removed when the server holds it.
 * restartProcess reruns Application.onCreate on the same stored preferences. Each step therefore
 * edits the stored token or device id first, then restarts, then blocks on waitForSync.
 */
package co.zalretra.hamloodriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HamlooApplicationTest extends AppTest {

    /**
     * The app reads its push token from this store under "pushToken"; writing a new value here
     * before a restart plays a token change.
     */
    private static SharedPreferences pushIds() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("onesignal_stub", Context.MODE_PRIVATE);
    }

    /** Starts the app's process again (Application.onCreate), with what this one saved. */
    private static void restartProcess() {
        // onCreate may set its own process-wide default handler, so the saved one is put back
        // afterwards and later tests keep the runner's handler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ((HamlooApplication) RuntimeEnvironment.getApplication()).onCreate();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private static JSONObject device(String id) throws Exception {
        return serverRecord("devices", "device_id", id);
    }

    private static void waitForSync() throws Exception {
        // The pending key is removed only once registration is answered, so its absence marks the
        // end of the sync.
        waitFor(() -> !preferences().contains("PREF_ONESIGNAL_TOKEN"));
    }

    @Test
    public void pushTokenIsKeptUntilLoginThenRegisteredOnceAtStart() throws Exception {
        String token = pushIds().getString("pushToken", null);
        assertEquals(token, preferences().getString("PREF_ONESIGNAL_TOKEN", null));
        assertEquals(0, serverState().getJSONArray("devices").length());

        logInAsDriver();
        restartProcess();
        waitForSync();
        String id = preferences().getString("PREF_DEVICE_ID", "");
        assertEquals(token, device(id).getString("device_token"));
        assertEquals(1, device(id).getInt("user_id"));

        // The server already holds this device: nothing is sent and the token stays pending.
        restartProcess();
        // There is no key removal to wait for here, so the start is given 1500 ms before checking
        // that no second device appeared.
        runFor(1500);
        assertEquals(1, serverState().getJSONArray("devices").length());
        assertTrue(preferences().contains("PREF_ONESIGNAL_TOKEN"));
    }

    @Test
    public void anotherDeviceIdOnEitherSideGetsTheNewToken() throws Exception {
        logInAsDriver();
        restartProcess();
        waitForSync();
        final String first = preferences().getString("PREF_DEVICE_ID", "");

        // No local id: the server's device is adopted and updated.
        preferences().edit().remove("PREF_DEVICE_ID").commit();
        pushIds().edit().putString("pushToken", "token-2").commit();
        restartProcess();
        waitForSync();
        assertEquals(first, preferences().getString("PREF_DEVICE_ID", ""));
        assertEquals("token-2", device(first).getString("device_token"));

        // Another install registers last: this install's own device gets the token.
        final String[] other = new String[1];
        // Registers a device with token "other-install" through the app's own call, playing a
        // second install of the same driver; its new device id is read from the response.
        HamlooWebService.getInstance(RuntimeEnvironment.getApplication()).registerDevice("other-install", new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                other[0] = ((co.zalretra.hamloodriver.model.AddDeviceTokenBean) response).getDevice_id();
            }
        }, null);
        waitFor(() -> other[0] != null);
        assertFalse(first.equals(other[0]));
        pushIds().edit().putString("pushToken", "token-3").commit();
        restartProcess();
        waitForSync();
        assertEquals(first, preferences().getString("PREF_DEVICE_ID", ""));
        assertEquals("token-3", device(first).getString("device_token"));
        assertEquals("other-install", device(other[0]).getString("device_token"));
    }
}
