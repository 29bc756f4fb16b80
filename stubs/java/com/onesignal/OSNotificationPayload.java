/*
 * Stand-in for the push service SDK's OSNotificationPayload (com.onesignal): the content of one
 * push, as NotificationExtenderService reads it from its intent.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String body;
    public JSONObject additionalData;
}
