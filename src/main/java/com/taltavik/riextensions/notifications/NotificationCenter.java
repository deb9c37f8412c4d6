/*
 * Stores the notification sender id and API key in static fields; each call to init replaces the
 * earlier values without checking them.
 */
package com.taltavik.riextensions.notifications;

import com.taltavik.riextensions.utilities.Logger;

public class NotificationCenter {
    public static String senderId;
    public static String apiKey;

    public static void init(String senderId, String apiKey) {
        Logger.log("NotificationCenter Init");
        NotificationCenter.senderId = senderId;
        NotificationCenter.apiKey = apiKey;
    }

}
