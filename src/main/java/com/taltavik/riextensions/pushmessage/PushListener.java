/*
 * A single callback that receives the message data as a parsed org.json JSONObject.
 */
package com.taltavik.riextensions.pushmessage;

import org.json.JSONObject;

/**
 * Receives the data of a push message that carries no notification of its own.
 */
public interface PushListener {
    void onPushReceived(JSONObject data);
}
