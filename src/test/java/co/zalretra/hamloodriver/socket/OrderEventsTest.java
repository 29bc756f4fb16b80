/*
 * Runs the app's socket order handling against the stub socket server and checks that each event
 * changes the stored orders, the order listener's calls and the notifications, and that each event
 * is acked. connect saves a token, registers a listener that records its calls in told, and starts
 * the socket through SocketManager. The tests then poll with waitFor, since events arrive on other
 * threads. The static helpers localUids, notificationTexts and offeredUids read the stored orders
 * and shown notifications, and PushOrderTest uses them too.
 */
package co.zalretra.hamloodriver.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import co.zalretra.hamloodriver.AppTest;
import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.listeners.OrderListener;
import co.zalretra.hamloodriver.model.LocalOrderBean;
import co.zalretra.hamloodriver.model.LocalOrdersBean;
import co.zalretra.hamloodriver.model.NotifOrderBean;
import co.zalretra.hamloodriver.model.OrderResponseBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;
import co.zalretra.hamloodriver.service.HMParcelWebsocketService;
import co.zalretra.hamloodriver.socket.OrderEventHandler.ConnectionState;
import co.zalretra.hamloodriver.util.AppUtils;

import com.android.volley.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Order events from the stub socket server through the real socket.io client to the app's state. */
public class OrderEventsTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /** What the order listener (the home screen in the app) was told, oldest first. */
    private final List<String> told = Collections.synchronizedList(new ArrayList<String>());

    private OrderEventHandler connect(String token) throws Exception {
        // The token and logged-in flag are committed before the handler and socket start, so the
        // socket connects with them.
        preferences().edit().putString("PREF_TOKEN", token).putBoolean("PREF_LOGGED_IN", true).commit();
        OrderEventHandler handler = OrderEventHandler.getInstance(app);
        handler.setOrderListener(new OrderListener() {
            public void onOrdersLoaded(OrdersResponseBean orders) {
                // The whole bean is recorded through string concatenation, so a null bean reads
                // "loaded null", which the cancel step waits for.
                told.add("loaded " + orders);
            }

            public void onOrdersRefreshed(OrdersResponseBean orders) {
                // Only the first order's uid is recorded; an empty content list would throw here.
                told.add("refreshed " + orders.getContent().get(0).getUid());
            }

            public void onOrderLoaded(OrderResponseBean order) {
                told.add("order " + order);
            }
        });
        // The socket starts only after the listener is set, so no early event goes unrecorded.
        SocketManager.getInstance(app).startService();
        return handler;
    }

    /**
     * Joins the stored orders' uids with spaces and trims the trailing one, so one stored order
     * gives just its uid and no stored orders give "".
     */
    public static String localUids() {
        LocalOrdersBean orders = AppUtils.loadLocalOrders();
        StringBuilder uids = new StringBuilder();
        if (orders != null) {
            for (LocalOrderBean order : orders.getLocalOrderBeen()) {
                uids.append(order.getOrderBean().getUid()).append(' ');
            }
        }
        return uids.toString().trim();
    }

    private String last() {
        // Gives "" before anything arrives, so waitFor conditions can compare safely from the
        // start.
        return told.isEmpty() ? "" : told.get(told.size() - 1);
    }

    public static List<String> notificationTexts() {
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(HamlooApplication.getInstance().getNotificationManager()).getAllNotifications()) {
            // A notification without text is added as "null" by String.valueOf.
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    /** The offers that the shown notifications open, by uid. */
    public static List<String> offeredUids() {
        List<String> uids = new ArrayList<>();
        for (Notification n : shadowOf(HamlooApplication.getInstance().getNotificationManager()).getAllNotifications()) {
            // Notifications without a content intent open no offer and are skipped.
            if (n.contentIntent != null) {
                // The pending intent's saved intent holds the offer under PUSH_ORDER, the same key
                // MainActivity receives.
                NotifOrderBean offer = shadowOf(n.contentIntent).getSavedIntent().getParcelableExtra("PUSH_ORDER");
                uids.add(offer.getUid());
            }
        }
        // Sorting makes the result independent of the order in which notifications were posted.
        Collections.sort(uids);
        return uids;
    }

    @Test
    public void liveOrderEventsChangeTheAppsState() throws Exception {
        // The orders stub gives the driver an order before connecting, so the sync on connect must
        // store it.
        final String synced = stub("orders", "{\"driver_id\": 1}").getJSONObject("order").getString("uid");
        final OrderEventHandler handler = connect(DRIVER_TOKEN);
        // authenticated, order_sync, and the orders fetched on connect
        waitFor(() -> handler.getState() == ConnectionState.AUTHENTICATED && localUids().equals(synced)
                && last().equals("refreshed " + synced));

        // After the assignment the stored orders must hold only the assigned uid, and the
        // listener's last call must be a refresh with it.
        final String assigned = stub("assign", "{\"driver_id\": 1, \"destinations\": [1, 2]}").getJSONObject("order").getString("uid");
        waitFor(() -> last().equals("refreshed " + assigned) && localUids().equals(assigned));
        assertTrue(notificationTexts().contains(app.getString(co.zalretra.hamloodriver.R.string.assigned_order_notif_txt)));

        // A cancel must clear the stored orders and call onOrdersLoaded with a null bean.
        stub("cancel", "{\"uid\": \"" + assigned + "\"}");
        waitFor(() -> last().equals("loaded null") && localUids().isEmpty());
        assertTrue(notificationTexts().contains("سفارش لغو شد"));

        // close_order: an offer shows its notification and opens the main screen with it
        JSONObject offered = stub("offer", "{\"driver_ids\": [1], \"t\": 2}");
        // peekNextStartedActivity does not consume the intent, so the next line can still take it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        NotifOrderBean offer = intent.getParcelableExtra("PUSH_ORDER");
        // The offer carries the uid of the stub's order, and its notification shows the offer's
        // subject.
        assertEquals(offered.getJSONObject("order").getString("uid"), offer.getUid());
        assertTrue(notificationTexts().contains(offered.getJSONArray("offers").getJSONObject(0).getString("subject")));
        // a second offer before the first is tapped: each notification opens its own
        final String second = stub("offer", "{\"driver_ids\": [1], \"t\": 2}").getJSONObject("order").getString("uid");
        waitFor(() -> offeredUids().size() == 2);
        List<String> both = new ArrayList<>(Arrays.asList(offer.getUid(), second));
        Collections.sort(both);
        assertEquals(both, offeredUids());

        // order_finished, after the driver completes the synced order
        for (final int[] step : new int[][]{{3, 0}, {4, 0}, {6, 1}, {7, 0}}) {
            final boolean[] done = {false};
            HamlooWebService.getInstance(app).setOrderStatus(synced, step[0], step[1],
                    new Response.Listener<String>() {
                        public void onResponse(String response) {
                            done[0] = true;
                        }
                    }, null);
            // The error listener is null, so a failed step never sets done and this wait does not
            // end.
            waitFor(() -> done[0]);
        }
        // The finished order reaches the listener as onOrderLoaded with a null bean, and the
        // stored orders empty.
        waitFor(() -> last().equals("order null") && localUids().isEmpty());

        // every event was answered with its ack
        waitFor(() -> {
            // The server logs each event with an acked flag; containsAll lets other or repeated
            // events pass.
            JSONArray events = serverState().getJSONArray("events");
            List<String> acked = new ArrayList<>();
            for (int i = 0; i < events.length(); i++) {
                if (events.getJSONObject(i).getBoolean("acked")) {
                    acked.add(events.getJSONObject(i).getString("event"));
                }
            }
            return acked.containsAll(Arrays.asList("order_sync", "order_assigned", "order_canceled", "close_order", "order_finished"));
        });
    }

    @Test
    public void anOrderAssignedWithNoScreenOpenIsStillNotified() throws Exception {
        final OrderEventHandler handler = connect(DRIVER_TOKEN);
        // The listener is removed right after connecting, so the assignment must be stored and
        // notified with no screen listening.
        handler.setOrderListener(null);
        waitFor(() -> handler.getState() == ConnectionState.AUTHENTICATED);
        final String assigned = stub("assign", "{\"driver_id\": 1}").getJSONObject("order").getString("uid");
        final String text = app.getString(co.zalretra.hamloodriver.R.string.assigned_order_notif_txt);
        waitFor(() -> localUids().equals(assigned) && notificationTexts().contains(text));
    }

    @Test
    public void aDestroyedServiceClosesItsSocket() throws Exception {
        // Only the token is saved, and the service is built directly rather than through connect.
        preferences().edit().putString("PREF_TOKEN", DRIVER_TOKEN).commit();
        final ServiceController<HMParcelWebsocketService> service = Robolectric.buildService(HMParcelWebsocketService.class).create();
        // The service connects on create, and destroy must make isConnected false.
        waitFor(() -> service.get().isConnected());
        service.destroy();
        waitFor(() -> !service.get().isConnected());
    }

    @Test
    public void aNonDriverIsUnauthorizedAndAStoppedSocketDisconnected() throws Exception {
        // The customer token is not a driver's, so the handler must reach UNAUTHORIZED.
        final OrderEventHandler handler = connect("seed-customer-token");
        waitFor(() -> handler.getState() == ConnectionState.UNAUTHORIZED);
        SocketManager.getInstance(app).stopService();
        waitFor(() -> handler.getState() == ConnectionState.DISCONNECTED);
        // No events were sent to the unauthorized socket, and the listener was told nothing.
        assertEquals(0, serverState().getJSONArray("events").length());
        assertEquals(Collections.emptyList(), told);
    }
}
