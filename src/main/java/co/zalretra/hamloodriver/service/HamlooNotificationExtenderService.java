/*
 * Intercepts OneSignal pushes. It acts only when the driver is logged in, has active status and
 * has no local orders in progress. Then it parses the push's additional data into a NotifOrderBean
 * and, if the order has a latitude, posts its own high-priority notification, starts a countdown
 * and opens MainActivity with the order. A single random id links the notification, its
 * PendingIntent and the countdown. onNotificationProcessing always returns true, which tells
 * OneSignal not to show its own notification, so a push that fails any check shows nothing.
 */
package co.zalretra.hamloodriver.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import co.zalretra.hamloodriver.HamlooApplication;
import co.zalretra.hamloodriver.R;
import co.zalretra.hamloodriver.activity.MainActivity;
import co.zalretra.hamloodriver.model.LocalOrdersBean;
import co.zalretra.hamloodriver.model.NotifOrderBean;
import co.zalretra.hamloodriver.util.AppUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import java.util.Random;

public class HamlooNotificationExtenderService extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        AppUtils.logLong("onNotificationProcessing");
        // This null check only guards the logging.
        if (receivedResult != null
                && receivedResult.payload != null
                && receivedResult.payload.additionalData != null)
            AppUtils.logLong(receivedResult.payload.additionalData.toString());

        /**
         * only if logged in and active status (TRUE), go on
         */
        if (HamlooApplication.getInstance().getPreferences().getBoolean("PREF_LOGGED_IN", false)
                && AppUtils.hasActiveStatus()) {

            // check if has No orders in progress
            LocalOrdersBean localOrdersBean = AppUtils.loadLocalOrders();
            // An absent bean, an absent list or an empty list all count as no orders in progress.
            if (localOrdersBean == null
                    || localOrdersBean.getLocalOrderBeen() == null
                    || localOrdersBean.getLocalOrderBeen().size() < 1) {

                NotifOrderBean notifOrderBean = null;
                try {
                    Gson gson = new GsonBuilder().create();
                    // If the payload or its additional data is null, this throws inside the try,
                    // the catch swallows it and notifOrderBean stays null.
                    notifOrderBean = gson.fromJson(receivedResult.payload.additionalData.toString(), NotifOrderBean.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Without a latitude the push is dropped with no visible notification.
                if (notifOrderBean != null && notifOrderBean.getLat() != null) {

                    // show notification
                    NotificationCompat.Builder notificationBuilder = buildNotification(true);

                    notificationBuilder.setContentText(receivedResult.payload.body);

                    Intent resultIntent = new Intent(this, MainActivity.class);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    // May be negative and is not checked for collisions. Using it as the
                    // PendingIntent request code keeps each notification's extras separate under
                    // FLAG_UPDATE_CURRENT.
                    int randomNotifID = new Random().nextInt();

                    // Set before the bean is attached, so the opened screen can match the order to
                    // this notification and its countdown.
                    notifOrderBean.setNotif_id(randomNotifID);
                    resultIntent.putExtra("PUSH_ORDER", notifOrderBean);

                    PendingIntent resultPendingIntent =
                            PendingIntent.getActivity(
                                    this,
                                    randomNotifID,
                                    resultIntent,
                                    PendingIntent.FLAG_UPDATE_CURRENT
                            );
                    notificationBuilder.setContentIntent(resultPendingIntent);

                    notificationBuilder.setAutoCancel(true);
                    notificationBuilder.setTicker(receivedResult.payload.body);

                    // show notification
                    HamlooApplication.getInstance().getNotificationManager().notify(randomNotifID, notificationBuilder.build());

                    HamlooApplication.getInstance().startCountdown(randomNotifID, notifOrderBean.getT());

                    // Added after the PendingIntent was built, so only this direct start carries
                    // it. Starting an activity from a service context requires NEW_TASK.
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(resultIntent);

                }
            }
        }

        return true;
    }

    /**
     * highPriority selects the long vibration and the custom beep sound, while false gives the
     * short vibration and the default sound. This class only calls it with true.
     */
    private NotificationCompat.Builder buildNotification(boolean highPriority) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.small_icon);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.outHeight = 64;
        options.outWidth = 64;
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher, options);
        notificationBuilder.setLargeIcon(icon);

        // Each pattern starts with a delay and then alternates vibrate and pause in milliseconds.
        // The short one buzzes 1 s, pauses 1 s and buzzes 1 s. The long one holds 28 values, so
        // after no delay it gives 14 one-second buzzes with 13 pauses, about 27 s in all.
        long shortVibration[] = {0, 1000, 1000, 1000};
        long longVibration[] = {0,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000, 1000,
                1000};

        if (highPriority) {
            notificationBuilder.setVibrate(longVibration);
            final Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.beepbeep);
            notificationBuilder.setSound(soundUri);
        } else {
            notificationBuilder.setVibrate(shortVibration);
        }

        // Red light, on 1000 ms and off 1000 ms.
        notificationBuilder.setLights(Color.RED, 1000, 1000);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        return notificationBuilder;
    }


}
