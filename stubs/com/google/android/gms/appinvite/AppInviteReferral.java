// Stand-in for Google Play services AppInvite (outside SDK, not available here).
package com.google.android.gms.appinvite;

import android.content.Intent;

public final class AppInviteReferral {
    public static final String EXTRA_DEEP_LINK = "com.google.android.gms.appinvite.DEEP_LINK";

    public static boolean hasReferral(Intent intent) {
        return intent.hasExtra(EXTRA_DEEP_LINK);
    }

    public static String getDeepLink(Intent intent) {
        return intent.getStringExtra(EXTRA_DEEP_LINK);
    }
}
