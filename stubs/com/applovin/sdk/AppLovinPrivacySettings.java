// Stand-in for the AppLovin SDK (outside SDK, not available here).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        // The value is kept in memory only and never read back.
        hasUserConsent = consent;
    }
}
