/*
 * Gives the tests a shared setup: before each test the stub servers are reset and a fresh socket
 * service becomes the target of the app's bindService; after each test the socket, Volley's queue
 * and the app's static singletons are torn down. In between, helpers post scene-setting requests
 * to the servers, read their state, run the Robolectric main looper against real time until a
 * condition holds, and start MainActivity once its socket has settled. Tests that need a logged-in
 * driver call logInAsDriver before startMain, so the activity binds to a service made with the
 * saved token.
 */
package co.zalretra.hamloodriver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.service.HMParcelWebsocketService;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.socket.SocketManager;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.util.RequestManager;

import com.android.volley.RequestQueue;

import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the app's tests: each starts from the stub servers' seed state (stubs/server) and runs the
 * app's own classes under Robolectric, letting the main looper run while the servers answer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Has to match the token of the driver in the servers' seed state.
     */
    protected static final String DRIVER_TOKEN = "seed-driver-token";

    private static HMParcelWebsocketService socketService;

    @Before
    public void resetServers() throws Exception {
        // Posting an empty object returns the servers to their seed state.
        stub("reset", "{}");
    }

    /**
     * Does Android's part of binding the socket service: the service is created and its binder is
     * what the app's bindService call receives. The service authenticates with the token saved when
     * it connects, so a login made later gets a new service, as it would on a device.
     */
    @Before
    public void bindSocketService() {
        provideSocketService();
    }

    private static void provideSocketService() {
        Application app = RuntimeEnvironment.getApplication();
        // Otherwise the previous service's socket would go on reconnecting beside the new one.
        closeSocket();
        socketService = Robolectric.buildService(HMParcelWebsocketService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HMParcelWebsocketService.class), socketService.onBind(null));
    }

    /** Closes the socket of the last service provided, and its reconnecting, whatever its state. */
    private static void closeSocket() {
        if (socketService != null) {
            try {
                ((Socket) field(HMParcelWebsocketService.class, "socket").get(socketService)).disconnect();
            } catch (Exception e) {
                // A reflection failure fails the test rather than silently leaving a socket open.
                throw new AssertionError(e);
            }
            socketService = null;
        }
    }

    /** The app's singletons outlive a test in Robolectric's class loader: the next test starts anew. */
    @After
    public void forgetSingletons() throws Exception {
        closeSocket();
        // Stopped so its dispatch threads do not deliver responses into the next test.
        RequestQueue queue = (RequestQueue) field(RequestManager.class, "requestQueue").get(RequestManager.getInstance());
        queue.stop();
        for (Class<?> type : new Class<?>[]{RequestManager.class, SocketManager.class, OrderEventHandler.class, HamlooWebService.class}) {
            // Clearing each static instance field makes the next getInstance call build a new
            // object.
            field(type, "instance").set(null, null);
        }
        // Other static state is reset as well, so leftover orders or a running flag from this test
        // do not reach the next one.
        MainActivity.isRunning = false;
        AppUtils.localOrders.clear();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Sends a scene-setting request to the stub server's /stub/ routes and answers its JSON. */
    protected static JSONObject stub(String route, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/stub/" + route).openConnection();
        // A null body leaves the request a GET, used for reading state; otherwise the JSON is
        // posted.
        if (json != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        int code = connection.getResponseCode();
        // Status 400 and above puts the body in the error stream; it is read in full so the thrown
        // message carries the server's answer.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        if (code >= 400) {
            throw new AssertionError("stub " + route + " answered " + code + ": " + bytes);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    protected static JSONObject serverState() throws Exception {
        return stub("state", null);
    }

    /** The record of the server's list whose key has the given value. */
    protected static JSONObject serverRecord(String list, String key, String value) throws Exception {
        JSONArray records = serverState().getJSONArray(list);
        for (int i = 0; i < records.length(); i++) {
            // getString throws if a record lacks the key; the first matching record is returned.
            if (records.getJSONObject(i).getString(key).equals(value)) {
                return records.getJSONObject(i);
            }
        }
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    /** Runs the main looper, with its clock following the wall clock, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before the first pause, so a condition that already holds
        // returns at once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in 20 s");
            }
            // The real sleep lets network threads deliver their answers; idleFor then moves the
            // paused main looper 20 ms ahead and runs whatever has become due.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper for the given time, the servers answering meanwhile. */
    protected static void runFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The same 20 ms rounds as waitFor but without a condition: runFor(500) makes about 25
            // rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    protected static SharedPreferences preferences() {
        return HamlooApplication.getInstance().getPreferences();
    }

    /**
     * Opens MainActivity as Android does, its location permissions granted, and lets its socket
     * answer the login, as a driver would see the screen settle before using it.
     */
    protected static ActivityController<MainActivity> startMain(Intent intent) throws Exception {
        // Granted before setup so the activity's permission checks pass during its first lifecycle
        // calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        final OrderEventHandler events = OrderEventHandler.getInstance(main.get());
        // UNAUTHORIZED also ends the wait, so tests of a rejected token start the same way.
        waitFor(() -> events.getState() == OrderEventHandler.ConnectionState.AUTHENTICATED
                || events.getState() == OrderEventHandler.ConnectionState.UNAUTHORIZED);
        // Half a second more lets the messages that follow the login reach the screen.
        runFor(500);
        return main;
    }

    /** The state that a login leaves: the seed driver's token and the logged-in flag. */
    protected static void logInAsDriver() {
        // commit writes synchronously, so the new service finds the token when it connects.
        preferences().edit().putString("PREF_TOKEN", DRIVER_TOKEN).putBoolean("PREF_LOGGED_IN", true).commit();
        provideSocketService();
    }
}
