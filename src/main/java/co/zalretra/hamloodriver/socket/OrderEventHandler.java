/*
 * Turns socket events relayed by SocketManager into connection-state changes, local order storage
 * updates and driver notifications. The single instance registers itself for every event name it
 * handles as soon as it is built. Each event then reaches call as a JSONObject holding an "event"
 * name and a "payload" array. Connection events update the stored state and the StatusListener.
 * Order events parse Gson beans, write or clear local orders through AppUtils and tell the
 * OrderListener. A connect event also pulls the full order list over HTTP through fetchOrders, so
 * local orders are loaded again after every reconnection.
 */
package co.zalretra.hamloodriver.socket;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.HamlooWebService;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.listeners.OrderListener;
import co.zalretra.hamloodriver.listeners.StatusListener;
import co.zalretra.hamloodriver.model.NotifOrderBean;
import co.zalretra.hamloodriver.model.OrderBean;
import co.zalretra.hamloodriver.model.OrdersResponseBean;
import co.zalretra.hamloodriver.util.AppUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEventHandler implements Emitter.Listener {

    public static final String TAG = OrderEventHandler.class.getSimpleName();

    /**
     * Process-wide instance; only the Context passed on the first getInstance call is ever kept.
     */
    private static OrderEventHandler instance;

    /**
     * Used for resources, notification building and launching MainActivity; contexts passed on
     * later getInstance calls are ignored.
     */
    private Context context;

    private StatusListener stateListener;
    private OrderListener orderListener;

    /**
     * Stays null until the first connection event arrives; getState reports null as DISCONNECTED.
     */
    private ConnectionState state;
    private SocketManager socketManager;

    private Runnable emptyTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * Synchronized so that two threads cannot each build an instance, which would register two
     * handlers on SocketManager and process every event twice.
     */
    public static synchronized OrderEventHandler getInstance(Context context) {
        if (instance == null) {
            instance = new OrderEventHandler(context);
        }
        return instance;
    }

    /**
     * Registering in the constructor means the handler is subscribed before any caller can attach
     * listeners; SocketManager passes its registered event names to the service in
     * onServiceConnected.
     */
    private OrderEventHandler(Context context) {
        this.context = context;
        socketManager = SocketManager.getInstance(context);
        registerEvents();
    }

    @Override
    public void call(Object... args) {
        try {
            // Expects the same shape SocketManager reads: args[0] is a JSONObject whose "payload"
            // holds an Object[]. A missing "event" or "payload" key throws JSONException, which is
            // caught below and drops the event.
            JSONObject obj = (JSONObject) args[0];
            // Read before the switch, so even pure connection events must carry a "payload" entry
            // or they are dropped.
            Object[] payload = (Object[]) obj.get("payload");

            switch (obj.getString("event")) {
                case "connect":
                    // The HTTP request only starts here; its answer arrives later through the
                    // Volley listener, after state has already become CONNECTED.
                    fetchOrders();
                    state = ConnectionState.CONNECTED;
                    if (stateListener != null) {
                        stateListener.onStatusLoaded(ConnectionState.CONNECTED);
                    }
                    break;
                case "disconnect":
                case "error":
                case "connect_error":
                case "connect_timeout":
                case "reconnect_error":
                    state = ConnectionState.DISCONNECTED;
                    if (stateListener != null) {
                        stateListener.onStatusLoaded(ConnectionState.DISCONNECTED);
                    }
                    break;
                case "connecting":
                    state = ConnectionState.CONNECTING;
                    if (stateListener != null) {
                        stateListener.onStatusLoaded(ConnectionState.CONNECTING);
                    }
                    break;
                case "authenticated":
                    state = ConnectionState.AUTHENTICATED;
                    if (stateListener != null) {
                        stateListener.onStatusLoaded(ConnectionState.AUTHENTICATED);
                    }
                    break;
                case "unauthorized":
                    state = ConnectionState.UNAUTHORIZED;
                    if (stateListener != null) {
                        stateListener.onStatusLoaded(ConnectionState.UNAUTHORIZED);
                    }
                    break;
                // payload[0].data.order is a single order object; it is wrapped in a one-element
                // list so deliverOrders stores it and raises the assigned-order notification in
                // the same way as a full fetch. An empty payload is ignored.
                case "order_assigned": {
                    Log.d(TAG, "call: EVENT_ORDER_ASSIGN received");
                    if (payload.length > 0) {
                        JSONObject data = (JSONObject) payload[0];
                        OrderBean order = new Gson().fromJson(data.getJSONObject("data").get("order").toString(), OrderBean.class);
                        ArrayList<OrderBean> list = new ArrayList<>();
                        list.add(order);
                        OrdersResponseBean orders = new OrdersResponseBean(list);
                        deliverOrders(true, orders);
                    }
                    break;
                }
                // Shows a fixed message under notification id 1, replacing any earlier message
                // notification, then clears local orders and reports null through onOrdersLoaded.
                case "order_canceled":
                    Log.d(TAG, "call: EVENT_CANCEL_ORDER received");
                    String message = "سفارش لغو شد";
                    showMessageNotification(message);
                    clearOrders();
                    break;
                case "close_order":
                    Log.d(TAG, "call: EVENT_CLOSE_ORDER received");
                    // Only the first payload element is used; it must hold "data" and "subject"
                    // for showOrderNotification.
                    if (payload.length > 0) {
                        showOrderNotification((JSONObject) payload[0]);
                    }
                    break;
                // Unlike clearOrders, this reports null through onOrderLoaded rather than
                // onOrdersLoaded.
                case "order_finished":
                    AppUtils.clearLocalOrders();
                    if (orderListener != null) {
                        orderListener.onOrderLoaded(null);
                    }
                    break;
                case "order_sync":
                    if (payload.length > 0) {
                        JSONObject data = (JSONObject) payload[0];
                        // Here data.order is a JSON array. A non-empty array overwrites local
                        // orders silently, with no notification or listener callback; "order": []
                        // instead goes through clearOrders and notifies the listener.
                        OrderBean[] order = new Gson().fromJson(data.getJSONObject("data").get("order").toString(), OrderBean[].class);
                        if (order.length > 0) {
                            OrdersResponseBean orders = new OrdersResponseBean(AppUtils.arrayToList(order));
                            AppUtils.updateLocalOrders(orders);
                        } else {
                            clearOrders();
                        }
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null response, a null content list and an empty list all clear local orders; anything else
     * goes to deliverOrders with the notification on, so every non-empty fetch on connect plays
     * the alarm.
     */
    public void fetchOrders() {
        HamlooWebService.getInstance(context).getOrders(new Response.Listener<OrdersResponseBean>() {
                                                            @Override
                                                            public void onResponse(OrdersResponseBean response) {
                                                                if (response != null) {
                                                                    Log.d(TAG, "onResponse: " + response.toString());
                                                                } else {
                                                                    Log.d(TAG, "onResponse: null");
                                                                }

                                                                if (response == null || response.getContent() == null
                                                                        || response.getContent().size() == 0) {
                                                                    clearOrders();
                                                                } else {
                                                                    deliverOrders(true, response);
                                                                }
                                                            }
                                                        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    /**
     * One listener slot; a new call replaces the previous listener, and null detaches it.
     */
    public void setStateListener(StatusListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * One listener slot, shared by all order callbacks in this class; null detaches it.
     */
    public void setOrderListener(OrderListener orderListener) {
        this.orderListener = orderListener;
    }

    /**
     * SocketManager dispatches by event name, so a case in call only ever runs if its name is
     * registered here.
     */
    public void registerEvents() {
        socketManager.addListener("connect", this);
        socketManager.addListener("disconnect", this);
        socketManager.addListener("error", this);
        socketManager.addListener("connect_error", this);
        socketManager.addListener("connect_timeout", this);
        socketManager.addListener("reconnect_error", this);
        socketManager.addListener("connecting", this);
        socketManager.addListener("authenticated", this);
        socketManager.addListener("unauthorized", this);
        socketManager.addListener("connecting", this);
        socketManager.addListener("order_assigned", this);
        socketManager.addListener("order_canceled", this);
        socketManager.addListener("close_order", this);
        socketManager.addListener("order_finished", this);
        socketManager.addListener("order_sync", this);
    }

    public ConnectionState getState() {
        // Callers get DISCONNECTED before any connection event has been seen.
        return state != null ? state : ConnectionState.DISCONNECTED;
    }

    /**
     * Orders are stored before the listener is called, so a listener that reads local orders sees
     * the new data.
     */
    public void deliverOrders(boolean showNotif, OrdersResponseBean orders) {
        AppUtils.updateLocalOrders(orders);
        if (showNotif) {
            showMessageNotification(context.getResources().getString(R.string.assigned_order_notif_txt));
        }
        if (orderListener != null) {
            orderListener.onOrdersRefreshed(orders);
        }
    }

    private void showOrderNotification(JSONObject data) {
        try {
            // The payload's "data" object becomes the NotifOrderBean handed to MainActivity;
            // "subject" supplies both the text and the ticker.
            NotifOrderBean pushOrder = new Gson().fromJson(data.getJSONObject("data").toString(), NotifOrderBean.class);
            NotificationCompat.Builder mBuilder = buildNotification(true);
            mBuilder.setContentText(data.getString("subject"));
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // One random value serves as notification id, PendingIntent request code and the
            // bean's notif_id, so MainActivity can cancel the matching notification and the
            // distinct request codes keep FLAG_UPDATE_CURRENT from overwriting another order's
            // extras.
            int id = new Random().nextInt();
            pushOrder.setNotif_id(id);
            intent.putExtra("PUSH_ORDER", pushOrder);

            mBuilder.setContentIntent(PendingIntent.getActivity(
                    context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            mBuilder.setAutoCancel(true);
            mBuilder.setTicker(data.getString("subject"));
            HamlooApplication.getInstance().getNotificationManager().notify(
                    id,
                    mBuilder.build());

            // The countdown is keyed by the same notification id and gets the bean's getT value.
            HamlooApplication.getInstance().startCountdown(id, pushOrder.getT());

            // The PendingIntent already holds its own copy of the intent, so NEW_TASK only affects
            // this direct launch, which a non-Activity context requires; the activity opens at
            // once as well as through the notification.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed id 1 makes each new message replace the previous one instead of stacking.
     */
    private void showMessageNotification(String msg) {
        NotificationCompat.Builder mBuilder = buildNotification(true);
        mBuilder.setContentText(msg);
        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(msg);
        HamlooApplication.getInstance().getNotificationManager().notify(
                1,
                mBuilder.build());
    }

    /**
     * playSound picks the long vibration and the raw alarm sound, otherwise a short vibration;
     * every caller in this class passes true.
     */
    private NotificationCompat.Builder buildNotification(boolean playSound) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.small_icon);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.outHeight = 64;
        options.outWidth = 64;
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher, options);
        mBuilder.setLargeIcon(icon);
        if (playSound) {
            // Leading 0 is the start delay, then 27 values alternate on and off at 1000 ms: 14
            // on-phases and 13 off-phases, about 27 seconds of pattern.
            mBuilder.setVibrate(new long[]{0,
                    1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                    1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000});
            // android.resource URI built from the package name and the raw resource id.
            mBuilder.setSound(
                    Uri.parse("android.resource://" + context.getPackageName()
                            + "/" + R.raw.alarmclock));
        } else {
            mBuilder.setVibrate(new long[]{0, 1000, 1000, 1000});
        }
        // Red LED blinking 1000 ms on, 1000 ms off.
        mBuilder.setLights(Color.RED, 1000, 1000);
        mBuilder.setContentTitle(context.getString(R.string.app_name));

        return mBuilder;
    }

    /**
     * Shared by cancel, empty sync and empty fetch; listeners receive null rather than an empty
     * list.
     */
    private void clearOrders() {
        Log.d(TAG, "clearOrders: ");
        AppUtils.clearLocalOrders();
        if (orderListener != null) {
            orderListener.onOrdersLoaded(null);
        }
    }


    /**
     * DISCONNECTED covers disconnect and every error event; AUTHENTICATED and UNAUTHORIZED come
     * from the server's own auth events.
     */
    public enum ConnectionState {
        CONNECTED,
        AUTHENTICATED,
        UNAUTHORIZED,
        CONNECTING,
        DISCONNECTED
    }
}
