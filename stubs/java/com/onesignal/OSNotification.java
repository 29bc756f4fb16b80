/*
 * Stand-in for the push service SDK's OSNotification (com.onesignal): a push as the received and
 * opened handlers get it.
 */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
