// Stand-in for the Flurry SDK (outside SDK, not available here).
package com.flurry.android;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Keeps the session state and the logged events in memory. */
public class FlurryAgent {
    private static String apiKey;
    private static boolean sessionActive;
    private static final List<String> events = new ArrayList<>();

    public static void onStartSession(Context context) {
        sessionActive = true;
    }

    public static void onStartSession(Context context, String key) {
        if (key != null) apiKey = key;
        sessionActive = true;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    public static synchronized int logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        events.add(eventId);
        // Only the id is recorded; parameters and timing are dropped, and 0 is returned whatever
        // happens.
        return 0;
    }

    public static synchronized int logPayment(int amount, Intent receipt, Map<String, String> parameters) {
        events.add("payment:" + amount);
        return 0;
    }

    public static class Builder {
        private boolean logEnabled;
        private FlurryConsent consent;
        private boolean captureExceptions;
        private long continueSessionMillis;
        private int logLevel;

        public Builder withLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder withConsent(FlurryConsent consent) {
            this.consent = consent;
            return this;
        }

        public Builder withCaptureUncaughtExceptions(boolean capture) {
            captureExceptions = capture;
            return this;
        }

        public Builder withContinueSessionMillis(long millis) {
            continueSessionMillis = millis;
            return this;
        }

        public Builder withLogLevel(int level) {
            logLevel = level;
            return this;
        }

        /**
         * Only the key is kept, so the other builder settings never take effect and no session is
         * started.
         */
        public void build(Context context, String key) {
            apiKey = key;
        }
    }
}
