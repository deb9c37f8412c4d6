// Stand-in for the com.spaghetti.fast vendor library (outside SDK, not available here).
package com.spaghetti.fast.intercept;

import android.net.Uri;

import java.net.URL;

/** Hands every address back unchanged. */
public class RedirectTraffic {
    public static URL checkConnection(URL url) {
        return url;
    }

    public static Uri checkConnectionUri(Uri uri) {
        return uri;
    }

    public static String checkConnectionUri(String uri) {
        return uri;
    }

    public static Uri.Builder checkConnectionUri(Uri.Builder builder) {
        return builder;
    }
}
