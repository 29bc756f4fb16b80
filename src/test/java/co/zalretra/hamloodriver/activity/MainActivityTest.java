/*
 * Exercises the home screen with Robolectric. Started with location granted, it launches the
 * websocket and location services and authenticates the order socket; its tab buttons swap
 * fragments in home_container, back presses follow an exit prompt, and a RESTART_MAIN broadcast
 * starts a fresh MainActivity. Other tests follow a token the server rejects into the login
 * screen, and track the location permission request and GPS intervals as permissions, settings and
 * saved status change. The helpers drain Robolectric's queues of started services and activities,
 * so each call sees only what started since the last one.
 */
package co.zalretra.hamloodriver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.os.Looper;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.fragment.HomeFragment;
import co.zalretra.hamloodriver.fragment.IncomeFragment;
import co.zalretra.hamloodriver.fragment.ProfileFragment;
import co.zalretra.hamloodriver.fragment.TransactionFragment;
import co.zalretra.hamloodriver.service.HMParcelWebsocketService;
import co.zalretra.hamloodriver.service.LocationUpdatesIntentService;
import co.zalretra.hamloodriver.socket.OrderEventHandler;

import co.zalretra.hamloodriver.model.StatusResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainActivityTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The classes of the services started so far, in order. */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // getNextStartedService removes each intent it returns, so the list holds only services
        // started since the previous drain; the action, if any, follows the class name after a
        // space.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(intent.getComponent().getClassName() + (intent.getAction() == null ? "" : " " + intent.getAction()));
        }
        return names;
    }

    private void tap(MainActivity activity, int tab, Class<?> shown) {
        activity.findViewById(tab).performClick();
        // Fragment changes are committed on the main looper, so it is run idle before the
        // container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, activity.getSupportFragmentManager().findFragmentById(R.id.home_container).getClass());
    }

    @Test
    public void mainScreenStartsSocketAndLocationUpdatesAndServesTabsBackAndRestart() throws Exception {
        logInAsDriver();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(35.7);
        here.setLongitude(51.4);
        // Permissions and a GPS fix are in place before setup, unlike the location test, where the
        // screen has to ask for them.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The socket work runs asynchronously; waiting for AUTHENTICATED lets the started-service
        // queue fill before it is drained.
        waitFor(() -> OrderEventHandler.getInstance(app).getState() == OrderEventHandler.ConnectionState.AUTHENTICATED);

        List<String> services = startedServices();
        assertTrue(services.toString(), services.contains(HMParcelWebsocketService.class.getName()));
        assertTrue(services.toString(), services.contains(LocationUpdatesIntentService.class.getName()
                + " co.zalretra.hamloodriver.action.PROCESS_UPDATES"));
        assertTrue(shadowOf(app).getBoundServiceConnections().size() > 0);
        assertFalse(activity.isFinishing());

        assertEquals(HomeFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.home_container).getClass());
        tap(activity, R.id.tab2, ProfileFragment.class);
        tap(activity, R.id.tab3, TransactionFragment.class);
        tap(activity, R.id.tab4, IncomeFragment.class);
        tap(activity, R.id.tab1, HomeFragment.class);

        // On the home tab the first back only shows the exit prompt. From another tab back does
        // not finish either. The back after that, with the prompt already shown, finishes the
        // activity.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        tap(activity, R.id.tab2, ProfileFragment.class);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Earlier starts are cleared so the next started activity read is the one the broadcast
        // caused.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(new Intent("co.zalretra.hamloodriver.RESTART_MAIN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // a new instance, not the same one handed the start and then finished
        assertEquals(ActivityInfo.LAUNCH_MULTIPLE, app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode);
    }

    @Test
    public void unauthorizedAnswersSendTheDriverToLogin() throws Exception {
        // A token the server does not know, with the logged-in flag set, so the app's first
        // authorised call is refused.
        preferences().edit().putString("PREF_TOKEN", "expired-token").putBoolean("PREF_LOGGED_IN", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                OrderOfferTest.pushIntent(OrderOfferTest.offer("{\"driver_ids\": [1]}"))).setup();
        // Each refusal should start LoginActivity. First comes the status check on start, then the
        // accept on the pushed offer, then the close on a second offer sent through onNewIntent.
        waitForLogin(); // the status check
        assertTrue(controller.get().isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        waitForLogin();
        controller.newIntent(OrderOfferTest.pushIntent(OrderOfferTest.offer("{\"driver_ids\": [1]}")));
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        waitForLogin();
        // login clears the preferences while the home screen, not yet stopped, still listens to them
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    private void waitForLogin() throws Exception {
        waitFor(() -> {
            // Drains started activities, skipping others, until LoginActivity is seen; the main
            // looper is then run idle so pending work on it finishes before the test goes on.
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void locationUpdatesNeedThePermissionsAndFollowTheSettingsAndTheStatus() throws Exception {
        logInAsDriver();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The permission request is made after setup, so 300 ms of app time run before it is read.
        runFor(300);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // The request must name the permissions in this order, and the grant array passed next
        // follows it: 0 is granted and -1 is denied, for the coarse one.
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(asked.requestedPermissions));
        // Without the permissions no GPS updates are requested.
        assertEquals(0, gpsRequests().size());
        activity.onRequestPermissionsResult(100, PERMISSIONS, new int[]{0, -1, 0});
        assertEquals(app.getString(R.string.error_location_permission), ShadowToast.getTextOfLatestToast());

        // Once granted, the settings result starts updates at a 5000 ms interval.
        shadowOf(app).grantPermissions(PERMISSIONS);
        activity.onActivityResult(9003, Activity.RESULT_OK, null); // the location settings were fixed
        assertEquals(5000L, gpsRequests().get(0).getIntervalMillis());
        AppUtils.saveStatus(new Gson().fromJson("{\"status\": 1}", StatusResponseBean.class));
        controller.pause().stop(); // updates go on, slower, while the driver is active
        assertEquals(18000L, gpsRequests().get(0).getIntervalMillis());
    }

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private List<LocationRequest> gpsRequests() {
        // Only requests for the GPS provider are read.
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationRequests(LocationManager.GPS_PROVIDER);
    }
}
