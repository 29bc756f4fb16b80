/*
 * Owns the binding to HMParcelWebsocketService and fans its socket events out to listeners
 * registered by event name. startService both starts and binds the service. Once it is bound,
 * onServiceConnected hands the service this object together with the registered event names. Every
 * event then reaches call as a JSONObject with "event" and "payload". Before dispatching, call
 * acknowledges any payload carrying "__ackId" by emitting an "ack" event back. sendMessage emits
 * only while the service reports a live connection; otherwise the message is dropped.
 */
package co.zalretra.hamloodriver.socket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import co.zalretra.hamloodriver.service.HMParcelWebsocketService;
import co.zalretra.hamloodriver.util.AppUtils;

import io.socket.emitter.Emitter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager implements Emitter.Listener, ServiceConnection {

    private static final String TAG = SocketManager.class.getSimpleName();

    private static SocketManager instance;

    /**
     * Event name to listeners in registration order; a listener added twice for one name is called
     * twice.
     */
    private HashMap<String, List<Emitter.Listener>> listeners;

    private Context context;

    private Intent serviceIntent;

    private HMParcelWebsocketService service;

    /**
     * Set only by the connection callbacks and stopService; it keeps stopService from unbinding
     * when nothing is bound.
     */
    private boolean bound;

    public static synchronized SocketManager getInstance(Context context) {
        if (instance == null) {
            instance = new SocketManager(context);
        }
        return instance;
    }

    private SocketManager(Context context) {
        this.context = context;
        bound = false;
        listeners = new HashMap<>();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        AppUtils.logLongWithTag(TAG + "::onServiceConnected", "onServiceConnected");
        // The cast relies on the service returning its LocalBinder, which works only when it runs
        // in this process.
        this.service = ((HMParcelWebsocketService.LocalBinder) service).getService();
        bound = true;
        this.service.addSocketListener(this, listeners.keySet());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        AppUtils.logLongWithTag(TAG + "::onServiceDisconnected", "onServiceDisconnected");
        bound = false;
    }

    @Override
    public void call(Object... args) {
        // An empty argument list is ignored.
        if (args.length > 0) {
            try {
                String eventType = ((JSONObject) args[0]).getString("event");
                if (eventType.contentEquals("close_order")) {
                    Log.d(TAG, "call: ");
                }
                Object[] payload = (Object[]) ((JSONObject) args[0]).get("payload");
                // Only the first payload element is checked. For example, a payload of
                // [{"__ackId": 42, ...}] emits "ack" with {"id":42} before any listener runs.
                if (payload.length > 0 && payload[0] instanceof JSONObject) {
                    JSONObject jsonPayload = (JSONObject) payload[0];
                    if (jsonPayload.has("__ackId")) {
                        JSONObject respObject = new JSONObject();
                        respObject.put("id", jsonPayload.get("__ackId"));
                        Log.d(TAG, "call: sending ack __ackId= " + respObject.toString());
                        sendMessage("ack", respObject);
                    }
                }
                Log.d(TAG + "::call", "Received event= " + ((JSONObject) args[0]).get("event"));
                // Names nobody registered are still acknowledged but are not dispatched; every
                // listener receives the same args array.
                if (listeners.containsKey(eventType)) {
                    for (Emitter.Listener listener : listeners.get(eventType)) {
                        listener.call(args);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public Emitter.Listener asListener() {
        return this;
    }

    /**
     * Starting as well as binding keeps the service alive after unbinding. bound becomes true only
     * in onServiceConnected, so a second call before that callback starts and binds again.
     */
    public void startService() {
        if (!bound) {
            Log.d(TAG, "startService: ");
            serviceIntent = new Intent(context, HMParcelWebsocketService.class);
            context.startService(serviceIntent);
            context.bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * bound is true only after a bind made by startService, so serviceIntent is set here. The
     * order is: drop the socket, unbind, then stop the started service.
     */
    public void stopService() {
        Log.d(TAG, "stopService: ");
        if (bound) {
            bound = false;
            service.disconnect();
            context.unbindService(this);
            context.stopService(serviceIntent);
        }
    }

    public void sendMessage(String event, Object message) {
        if (service != null && service.isConnected()) {
            Log.d(TAG, "sendMessage: sending event with " + message.toString());
            service.emit(event, message);
        }
    }

    public void addListener(String event, Emitter.Listener listener) {
        // Creates the list on first use for a name, then appends.
        List<Emitter.Listener> eventListeners = null;
        if (listeners.containsKey(event)) {
            eventListeners = listeners.get(event);
        }
        if (eventListeners == null) {
            eventListeners = new ArrayList<>();
            listeners.put(event, eventListeners);
        }
        eventListeners.add(listener);
    }
}
