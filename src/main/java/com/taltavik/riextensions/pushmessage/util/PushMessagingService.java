/*
 * Receives Firebase Cloud Messaging data messages and routes their payloads. onMessageReceived
 * turns the data map into a JSON object and hands it to handlePayload. Payloads with a
 * "notification" field are validated and passed to PushMessageManager. Other payloads go to a
 * registered push listener, or are only logged when none exists. While the app is in the
 * background, the service itself becomes AppState.context, and payloads with both "title" and
 * "body" are also sent through Utility.sendRequest.
 */
package com.taltavik.riextensions.pushmessage.util;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessagingService extends FirebaseMessagingService {
    private static PushMessagingService instance = null;

    /**
     * cached the Instance of the Service
     */
    public PushMessagingService() {
        // Each construction, including the one the platform performs, replaces the cached static
        // instance.
        instance = this;
    }

    public static PushMessagingService getInstance() {
        // With nothing cached, the new object stores itself through the constructor, so later
        // calls return that same object.
        if (instance == null)
            return new PushMessagingService();
        return instance;
    }

    public static void logMessage(String str) {
        Logger.log("PushMessagingService >>> " + str);
    }

    /**
     * Converts the data payload of the received message to JSON and handles it.
     *
     * @param remoteMessage - remote message
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // In the background the service stands in as the shared context, so later steps such as
        // saving sticky dialogs have a context to use.
        if(!AppState.isInForeground)
            AppState.context = this;
        // remoteMessage.getData() supplies the data map; every key becomes a JSON string field.
        final JSONObject json = new JSONObject(remoteMessage.getData());
        logMessage("payload received via FCM " + json);
        handlePayload(json);
        return;
    }

    private void handlePayload(final JSONObject dataObject) {
        JSONObject actionObject = null;
        Map<String, String> params = new HashMap<>();
        try {
            if (dataObject.has("notification")) {
                // The "notification" field holds nested JSON as a string. A parse failure is
                // rethrown as is and lands in the JSONException handler below, which skips the
                // rest of the payload.
                actionObject = parseJson(dataObject.getString("notification"));
                if (!PushMessageManager.isValidNotification(actionObject)) {
                    return;
                }
                // Pass the notification along only when its type is NON-STICKY
                if (actionObject.getString("notification_type").equals("NON-STICKY"))
                    params.put("notification",actionObject.toString());
                else
                    params = null;

                // The notification is handed to PushMessageManager whether or not this request is
                // sent; the request goes out only in the background.
                if (!AppState.isInForeground && dataObject.has("title") && dataObject.has("body")) {
                    Utility.sendRequest(
                            dataObject.getString("title"),
                            dataObject.getString("body"),
                            params,
                            this
                    );
                }
                logMessage("Received notification via Push Notification");
                PushMessageManager.receivedNewNotification(actionObject);
            }
            else if(PushMessageManager.pushListener != null){
                PushMessageManager.pushListener.onPushReceived(dataObject);
            } else {
                if (!AppState.isInForeground && dataObject.has("title") && dataObject.has("body")) {
                    Utility.sendRequest(
                            dataObject.getString("title"),
                            dataObject.getString("body"),
                            null,
                            this
                    );
                }
                logMessage("No listener is found to notify client "+dataObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a nested JSON string without declaring JSONException, so it can be called where no
     * checked exception is expected.
     */
    private JSONObject parseJson(String str) {
        try {
            return new JSONObject(str);
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // Rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged;
        // the RuntimeException return type only lets callers write "throw rethrow(...)".
        throw (T) thrown;
    }
}
