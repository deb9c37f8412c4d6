// Stand-in for the Facebook SDK (outside SDK, not available here).
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static boolean initialized;

    public static synchronized void sdkInitialize(Context context) {
        // This only sets the flag; no app id is read.
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
