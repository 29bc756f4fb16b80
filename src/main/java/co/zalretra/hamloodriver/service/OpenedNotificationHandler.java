/*
 * Receives OneSignal notification-opened callbacks and does nothing with them.
 */
package co.zalretra.hamloodriver.service;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

public class OpenedNotificationHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
    }
}
