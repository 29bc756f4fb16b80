/*
 * Stand-in for the push service SDK's OSNotificationOpenResult (com.onesignal): the push that the
 * user opened, as NotificationOpenedHandler gets it.
 */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
