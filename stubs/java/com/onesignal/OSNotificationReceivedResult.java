/*
 * Stand-in for the push service SDK's OSNotificationReceivedResult (com.onesignal): the push that
 * NotificationExtenderService hands to onNotificationProcessing.
 */
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
