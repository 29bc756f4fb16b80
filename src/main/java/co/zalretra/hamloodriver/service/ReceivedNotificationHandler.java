/*
 * Receives OneSignal notification-received callbacks and ignores them entirely.
 */
package co.zalretra.hamloodriver.service;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class ReceivedNotificationHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
    }
}
