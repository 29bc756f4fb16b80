/*
 * Stand-in for the push service SDK's NotificationExtenderService (com.onesignal), through which
 * the push service hands each push to the app. Here a push is an intent to this service: its text
 * in the extra EXTRA_BODY and its additional data as a JSON object's text in EXTRA_DATA. The
 * service builds the OSNotificationReceivedResult and calls onNotificationProcessing; when that
 * returns false (not handled), the push goes to the NotificationReceivedHandler that
 * OneSignal's init() kept, where the service would display it.
 * The push is processed on the thread that starts the service (onStartCommand), so a Robolectric
 * ServiceController delivers it at once.
 */
package com.onesignal;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

    /** String extra: the push's text (payload.body). */
    public static final String EXTRA_BODY = "com.onesignal.extra.BODY";
    /** String extra: the push's additional data, the text of a JSON object (payload.additionalData). */
    public static final String EXTRA_DATA = "com.onesignal.extra.DATA";

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // IntentService would queue the intent for its worker thread. Calling onHandleIntent here
        // skips that queue, so each start is handled before onStartCommand returns.
        onHandleIntent(intent);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.body = intent.getStringExtra(EXTRA_BODY);
        String data = intent.getStringExtra(EXTRA_DATA);
        if (data != null) {
            try {
                payload.additionalData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        OSNotificationReceivedResult result = new OSNotificationReceivedResult();
        result.payload = payload;
        if (!onNotificationProcessing(result)) {
            OneSignal.NotificationReceivedHandler handler = OneSignal.getReceivedHandler();
            if (handler != null) {
                OSNotification notification = new OSNotification();
                notification.payload = payload;
                handler.notificationReceived(notification);
            }
        }
    }
}
