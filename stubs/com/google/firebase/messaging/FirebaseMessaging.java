// Stand-in for Firebase (outside SDK, not available here).
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the auto-init flag and the subscribed topics in memory. */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private boolean autoInitEnabled = true;
    private final Set<String> topics = new LinkedHashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    /**
     * This only records the topic; Firebase returns a Task and subscribes through its servers.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
