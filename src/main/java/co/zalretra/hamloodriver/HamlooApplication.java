/*
 * An Android Application that sets the default locale and starts crash reporting, the socket and
 * order-event singletons and OneSignal push. It then keeps the device's push token registered with
 * the backend through HamlooWebService whenever a login token exists in the default
 * SharedPreferences. It publishes itself through the static instance, so other code can reach
 * system services, preferences, lazily loaded typefaces and the app context without a Context of
 * its own. A background countdown ticks the registered AmountListeners once per second and cancels
 * a notification when it reaches zero.
 */
package co.zalretra.hamloodriver;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import co.zalretra.hamloodriver.listeners.AmountListener;
import co.zalretra.hamloodriver.socket.OrderEventHandler;
import co.zalretra.hamloodriver.socket.SocketManager;
import co.zalretra.hamloodriver.service.OpenedNotificationHandler;
import co.zalretra.hamloodriver.service.ReceivedNotificationHandler;
import co.zalretra.hamloodriver.util.AppUtils;
import co.zalretra.hamloodriver.model.AddDeviceTokenBean;
import co.zalretra.hamloodriver.model.DatabaseHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class HamlooApplication extends Application {

    private static final String TAG = HamlooApplication.class.getCanonicalName();
    /**
     * Lowercased once at class load; in this class it is only written to the log in onCreate.
     */
    private static final String deviceModel = Build.MODEL.toLowerCase();

    /**
     * Assigned in onCreate; getInstance() returns null, and getAppContext() throws a
     * NullPointerException, if used before that assignment.
     */
    private static HamlooApplication instance;

    private Typeface normalTypeface = null;
    private Typeface boldTypeface = null;

    private DatabaseHelper database;

    private ClipboardManager clipboardManager;
    private NotificationManager notificationManager;
    private InputMethodManager inputMethodManager;
    private PackageManager packageManager;
    private String packageName;

    /**
     * Installed as the process default handler. It logs the throwable through AppUtils.printError,
     * then hands it to the handler that was the default before, so the platform's normal crash
     * handling still runs; defaultExceptionHandler is set in onCreate just before this is
     * installed.
     */
    private Thread.UncaughtExceptionHandler defaultExceptionHandler, exceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            AppUtils.printError(e);
            defaultExceptionHandler.uncaughtException(t, e);
        }
    };

    public boolean enabled = true;
    private int counter = 0;
    private boolean busy = false;
    private WindowManager windowManager;

    @Override
    public void onCreate() {
        // Set before super.onCreate() and before any singleton below is created, so everything
        // initialised later in this method sees this default locale.
        Locale.setDefault(new Locale("fa", "IR"));
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // The socket and order-event singletons are created before instance is assigned, so the
        // static getInstance() still returns null while they are being set up.
        SocketManager.getInstance(this);
        OrderEventHandler.getInstance(this);
        instance = this;

        // The previous default must be read before it is replaced; read afterwards, it would be
        // exceptionHandler itself, and the handler would call itself endlessly.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);

        database = new DatabaseHelper(getApplicationContext());

        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // instance is this object by now, so these are the app's own package manager and package
        // name.
        packageManager = instance.getPackageManager();
        packageName = instance.getPackageName();

        AppUtils.logLong("Build.MODEL = " + deviceModel);
        AppUtils.logLong("Build.VERSION.SDK = " + Build.VERSION.SDK_INT);

        // Notifications that arrive while the app is in the foreground are still shown as system
        // notifications, and received and opened notifications go to the two handler classes.
        OneSignal.startInit(this)
                .autoPromptLocation(true)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationReceivedHandler(new ReceivedNotificationHandler())
                .setNotificationOpenedHandler(new OpenedNotificationHandler())
                .init();
        // Clears OneSignal notifications left in the tray each time the process starts.
        OneSignal.clearOneSignalNotifications();

        // Keeps the push token of the device registered on the server in sync once the user is logged in
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, final String token) {
                // A null token means no push token is available yet, so nothing is stored or sent.
                if (token != null) {
                    AppUtils.logLong("new_token = " + token);
                    SharedPreferences.Editor editor = getPreferences().edit();
                    editor.putString("PREF_ONESIGNAL_TOKEN", token);
                    // The token stays under PREF_ONESIGNAL_TOKEN until a server call succeeds;
                    // each success path removes it, while failures leave it stored.
                    editor.commit();
                    String loginToken = getPreferences().getString("PREF_TOKEN", "");
                    // Without a login token (PREF_TOKEN empty), the push token is only saved
                    // locally; the server is contacted only for a logged-in user.
                    if (!loginToken.equals("")) {
                        HamlooWebService.getInstance(getAppContext()).getLastDeviceId(new Response.Listener<AddDeviceTokenBean>() {

                            @Override
                            public void onResponse(AddDeviceTokenBean response) {
                                handleResponse(response);
                            }

                            public void handleResponse(AddDeviceTokenBean response) {
                                // Chooses how to sync by comparing the server's last device id
                                // with PREF_DEVICE_ID. If both are set and differ, the local id's
                                // record gets the token; if only the server id is set, that record
                                // is updated and its id is adopted locally; if they are equal,
                                // nothing is sent; if the server id is empty, a new device is
                                // registered. Example: server "12" and local "7" update device 7.
                                if (response.getDevice_id() != null && !response.getDevice_id().equals("")) {
                                    String local_id = getInstance().getPreferences().getString("PREF_DEVICE_ID", "");
                                    if (!local_id.equals("") && !local_id.equals(response.getDevice_id())) {
                                        HamlooWebService.getInstance(getAppContext()).updateDevice(local_id, token, new Response.Listener<AddDeviceTokenBean>() {

                                            @Override
                                            public void onResponse(AddDeviceTokenBean response) {
                                                // Calls this anonymous listener's own
                                                // handleResponse, which shadows the outer method of
                                                // the same name.
                                                handleResponse(response);
                                            }

                                            public void handleResponse(AddDeviceTokenBean response) {
                                                if (response != null) {
                                                    SharedPreferences.Editor editor = getInstance().getPreferences().edit();
                                                    // Stores the id returned for the updated device and
                                                    // drops the pending token, since the server now
                                                    // holds it.
                                                    editor.putString("PREF_DEVICE_ID", response.getDevice_id());
                                                    editor.remove("PREF_ONESIGNAL_TOKEN");
                                                    editor.commit();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                            }
                                        });
                                    } else if (local_id.equals("")) {
                                        HamlooWebService.getInstance(getAppContext()).updateDevice(response.getDevice_id(), token, new Response.Listener<AddDeviceTokenBean>() {

                                            @Override
                                            public void onResponse(AddDeviceTokenBean response) {
                                                handleResponse(response);
                                            }

                                            public void handleResponse(AddDeviceTokenBean response) {
                                                if (response != null) {
                                                    SharedPreferences.Editor editor = getInstance().getPreferences().edit();
                                                    editor.putString("PREF_DEVICE_ID", response.getDevice_id());
                                                    editor.remove("PREF_ONESIGNAL_TOKEN");
                                                    editor.commit();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {

                                            }
                                        });
                                    }
                                } else {
                                    // No device is on record for this user, so a new one is
                                    // registered and the id it returns becomes PREF_DEVICE_ID.
                                    HamlooWebService.getInstance(getAppContext()).registerDevice(token, new Response.Listener<AddDeviceTokenBean>() {

                                        @Override
                                        public void onResponse(AddDeviceTokenBean response) {
                                            handleResponse(response);
                                        }

                                        public void handleResponse(AddDeviceTokenBean response) {
                                            SharedPreferences.Editor editor = getInstance().getPreferences().edit();
                                            editor.putString("PREF_DEVICE_ID", response.getDevice_id());
                                            editor.remove("PREF_ONESIGNAL_TOKEN");
                                            editor.commit();
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {

                                        }
                                    });
                                }
                            }
                        }, new Response.ErrorListener() {
                            // Errors from getLastDeviceId are dropped, and no further call is made
                            // in that case.
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                    }
                }
            }
        });
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * CopyOnWriteArrayList lets listeners be added or removed from other threads while notifyTick
     * iterates over a snapshot, with no ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AmountListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(AmountListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AmountListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls notifyTick on a new background thread with seconds, seconds-1 and so on down to 0,
     * sleeping one second after each, then cancels the notification. Example: seconds = 3 gives
     * ticks 3, 2, 1, 0 and the cancel about four seconds after the start. Listeners are therefore
     * called off the main thread.
     */
    public void startCountdown(final int notificationId, final int seconds) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = seconds; i >= 0; i--) {
                    notifyTick(i);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupt only cuts that one-second sleep short; the loop carries on
                        // with the next tick.
                        e.printStackTrace();
                    }
                }
                notificationManager.cancel(notificationId);
            }
        }).start();
    }

    /**
     * A single try wraps the whole loop, so a listener that throws stops that tick from reaching
     * the listeners after it.
     */
    public void notifyTick(int tick) {
        try {
            for (AmountListener listener : listeners) {
                listener.onAmountSelected(tick);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    /**
     * Loaded from assets on the first call and cached in the field for later calls;
     * getBoldTypeface works the same way.
     */
    public Typeface getNormalTypeface() {
        if (normalTypeface == null) {
            normalTypeface = Typeface.createFromAsset(getAppContext().getAssets(), "normal.ttf");
        }
        return normalTypeface;
    }

    public Typeface getBoldTypeface() {
        if (boldTypeface == null) {
            boldTypeface = Typeface.createFromAsset(getAppContext().getAssets(), "bold.ttf");
        }
        return boldTypeface;
    }

    /**
     * Gives static access to the application context through instance, for callers such as
     * HamlooWebService that have no Context.
     */
    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static HamlooApplication getInstance() {
        return instance;
    }

    /**
     * The app's default SharedPreferences, which hold PREF_TOKEN, PREF_DEVICE_ID and
     * PREF_ONESIGNAL_TOKEN for the token sync and for HamlooWebService.deleteDevice.
     */
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * counter lives only in memory; it starts at 0 with each process.
     */
    public void resetCounter() {
        counter = 0;
    }

    public void incrementCounter() {
        counter++;
    }

    public int getCounter() {
        return counter;
    }

    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }
}
