/*
 * Bound service that owns one socket.io connection for the driver. onCreate builds the socket,
 * registers handlers and starts connecting. On connect it sets the connected flag and emits
 * "authenticate" with the stored token; on disconnect it clears the flag. Clients bind, take the
 * service from LocalBinder.getService, then add listeners, emit events or disconnect. The
 * connected flag is written only from socket.io callbacks and read by disconnect and isConnected.
 */
package co.zalretra.hamloodriver.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.util.AppUtils;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HMParcelWebsocketService extends Service {

    private static final String logTag = HMParcelWebsocketService.class.getSimpleName();

    private Socket socket;
    /**
     * Stays false until the first connect event fires, so it can lag the real socket state while a
     * connection is being made.
     */
    private boolean connected = false;

    public class LocalBinder extends Binder {
        public HMParcelWebsocketService getService() {
            return HMParcelWebsocketService.this;
        }
    }

    private LocalBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();

        AppUtils.logLongWithTag(logTag + "::onCreate", "CReatED SERVICE");
        // Created before the socket, so onBind returns a binder even if the URI fails to parse.
        binder = new LocalBinder();
        Log.d(logTag + "::onHandleIntent", "onHandleIntent");
        try {
            Log.d(logTag, "onCreate: connecting to https://driver-socket.example:3000");
            // On URISyntaxException socket stays null. emit, addSocketListener and onDestroy check
            // for that, and disconnect relies on connected never becoming true.
            socket = IO.socket("https://driver-socket.example:3000");

            socket.on("connect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connected = true;
                    AppUtils.logLongWithTag(logTag + "::onCreate::call", "event = EVENT_CONNECT");
                    JSONObject json = new JSONObject();
                    try {
                        // Falls back to an empty string when no token is stored. Only whether a
                        // token exists is logged, never its value.
                        String token = HamlooApplication.getInstance().getPreferences().getString("PREF_TOKEN", "");
                        AppUtils.logLongWithTag(logTag + "::onCreate::call",
                                "token present= " + (token != null && !token.isEmpty()));
                        json.put("token", HamlooApplication.getInstance().getPreferences().getString("PREF_TOKEN", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even if the put failed, in which case the server gets an empty object.
                    socket.emit("authenticate", json);
                }
            }).on("disconnect", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    connected = false;
                    AppUtils.logLongWithTag(logTag + "::onCreate::call", "event = ");
                }
            }).on("heartbeat", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            }).on("unauthorized", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(logTag, "call: ");
                }
            }).on("authenticated", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(logTag, "call: authenticated");
                }
            }).on("order_sync", new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    Log.d(logTag, "call: order_sync");
                }
            });
            // Handlers are registered first so that the first connect event, and with it
            // authentication, is not missed.
            socket.connect();

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The connection goes with the service; its disconnect still reaches the listeners.
        if (socket != null) {
            socket.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppUtils.logLongWithTag(logTag + "::onBind", "");
        return binder;
    }


    public void disconnect() {
        if (connected)
            socket.disconnect();
    }

    /**
     * Each event name gets its own wrapper, and the listener receives a single JSONObject holding
     * "event" and "payload". Calling this again with the same names adds further wrappers, so the
     * listener is then called once per registration.
     */
    public void addSocketListener(final Emitter.Listener listener, Set<String> events) {
        if (socket != null)
            for (final String event : events) {
                socket.on(event, new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        try {
                            listener.call(new JSONObject().put("event", event).put("payload", args));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        // A socket that connected before the listener came gets its connect replayed (on
        // socket.io's thread), so the listener sees it and the driver is authenticated again.
        if (socket != null && socket.connected())
            socket.emit(Socket.EVENT_CONNECT);
    }

    /**
     * Drops the event silently when no socket was built.
     */
    public void emit(String event,Object obj){
        if (socket != null)
            socket.emit(event,obj);
    }

    /**
     * Reports the flag kept by the connect and disconnect handlers rather than asking the socket.
     */
    public boolean isConnected() {
        return connected;
    }
}
