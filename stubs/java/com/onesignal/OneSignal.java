/*
 * Stand-in for the push service's SDK entry point (com.onesignal.OneSignal, 3.x API), which needs
 * Google's push service and the push provider's own cloud, neither to be had here. It keeps what
 * the app gives it: init() keeps the handlers; idsAvailable() answers with this install's ids, made
 * once (random UUIDs) and kept in the SharedPreferences file "onesignal_stub"; pushes reach the app
 * through NotificationExtenderService.
 */
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static Context appContext;
    private static Builder settings;
    private static IdsAvailableHandler pendingIdsHandler;

    public static class Builder {
        private final Context context;
        boolean autoPromptLocation;
        OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        NotificationReceivedHandler receivedHandler;
        NotificationOpenedHandler openedHandler;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder autoPromptLocation(boolean enable) {
            // The value is only stored and no location permission is ever asked for, while the
            // real SDK prompts for it when this is true.
            autoPromptLocation = enable;
            return this;
        }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            // The option is kept but nothing shown reads it, while the real SDK uses it to choose
            // how a push is shown while the app is in front.
            this.displayOption = displayOption;
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            receivedHandler = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            appContext = context.getApplicationContext();
            settings = this;
            if (pendingIdsHandler != null) {
                IdsAvailableHandler handler = pendingIdsHandler;
                pendingIdsHandler = null;
                idsAvailable(handler);
            }
        }
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    /** Cancels the notifications this app shows. Does nothing before init(). */
    public static void clearOneSignalNotifications() {
        // cancelAll also removes notifications that the app posted itself, while the real SDK
        // clears only the ones it displayed.
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        }
    }

    /**
     * Answers the handler right away with this install's user id and push token; before init()
     * the handler is kept and answered by init().
     */
    public static void idsAvailable(IdsAvailableHandler handler) {
        if (appContext == null) {
            pendingIdsHandler = handler;
            return;
        }
        SharedPreferences prefs = appContext.getSharedPreferences("onesignal_stub", Context.MODE_PRIVATE);
        if (!prefs.contains("userId")) {
            prefs.edit()
                    .putString("userId", UUID.randomUUID().toString())
                    .putString("pushToken", UUID.randomUUID().toString())
                    .commit();
        }
        handler.idsAvailable(prefs.getString("userId", null), prefs.getString("pushToken", null));
    }

    /** The received handler kept by the last init(), or null. */
    static NotificationReceivedHandler getReceivedHandler() {
        return settings == null ? null : settings.receivedHandler;
    }
}
