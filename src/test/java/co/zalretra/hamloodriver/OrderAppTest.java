/*
 * Shared helpers for the order tests, built on AppTest's server and wait helpers, with every test
 * starting logged in. A typical test makes orders with makeOrder, moves them with sendStatus and
 * loads them with fetchOrders. Only then does it open the home screen with startMain, because that
 * waits for the stored order to show. Every helper that calls the app blocks on waitFor until the
 * asynchronous answer has landed.
 */
package co.zalretra.hamloodriver;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.util.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the order workflow tests: orders of the seed driver made on the stub server and loaded
 * by the app, the home screen, and a driver's hold on a button.
 */
public abstract class OrderAppTest extends AppTest {

    @Before
    public void logIn() {
        logInAsDriver();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes an order assigned to the seed driver with the given JSON fields. */
    protected static String makeOrder(String fields) throws Exception {
        // fields are JSON members without braces, joined after driver_id with a comma only when
        // present: "" gives {"driver_id":1}, and "\"t\":1" gives {"driver_id":1,"t":1}.
        return stub("orders", "{\"driver_id\":1" + (fields.isEmpty() ? "" : ",") + fields + "}")
                .getJSONObject("order").getString("uid");
    }

    /** The app's own load of the driver's orders (the drivers/orders call), until it has stored them. */
    protected static void fetchOrders(final int count) throws Exception {
        OrderEventHandler.getInstance(app()).fetchOrders();
        // The wait is on the exact size, so count must be the total number of stored orders after
        // the load, not the number added.
        waitFor(() -> AppUtils.localOrders.size() == count);
    }

    /** Moves the order on the server through the app's set-status call. */
    protected static void sendStatus(String uid, int status, int idx) throws Exception {
        final boolean[] done = {false};
        // An error answer throws inside the listener instead of returning to the caller; a success
        // only sets the flag the wait polls.
        HamlooWebService.getInstance(app()).setOrderStatus(uid, status, idx, r -> done[0] = true, e -> {
            throw new AssertionError(e);
        });
        waitFor(() -> done[0]);
    }

    /** MainActivity with its home tab, once the home screen shows the stored order. */
    protected static ActivityController<MainActivity> startMain() throws Exception {
        final ActivityController<MainActivity> main = startMain(null);
        // Waiting on the pager's visibility is how this knows the order is shown, so orders must
        // be loaded beforehand.
        waitFor(() -> main.get().findViewById(R.id.addresses_viewpager).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Holds the view until its stretch animation has ended, as a driver confirms a step. */
    protected static void hold(View view) throws Exception {
        // Both events share one down time, as a single gesture needs. The 2200 ms run between them
        // must outlast the stretch animation, or the up event lands before the step is confirmed.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        runFor(2200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected static JSONObject serverOrder(String uid) throws Exception {
        return serverRecord("orders", "uid", uid);
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
