// Stand-in for the Chartboost SDK (outside SDK, not available here).
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Libraries.CBLogging;

/**
 * A cache is answered with a blank ad through the delegate; a show reports displayed, then
 * dismissed and closed.
 */
public class Chartboost {
    private static ChartboostDelegate delegate;
    private static String appId;
    private static boolean autoCacheAds = true;
    private static boolean dataCollectionRestricted;
    private static CBLogging.Level loggingLevel = CBLogging.Level.NONE;
    private static final java.util.Set<String> cachedInterstitials = new java.util.HashSet<>();
    private static final java.util.Set<String> cachedRewardedVideos = new java.util.HashSet<>();

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Chartboost.appId = appId;
    }

    /**
     * The lifecycle calls are empty here.
     */
    public static void onCreate(Activity activity) { }
    public static void onStart(Activity activity) { }
    public static void onResume(Activity activity) { }
    public static void onPause(Activity activity) { }
    public static void onStop(Activity activity) { }
    public static void onDestroy(Activity activity) { }

    /**
     * This is always false, since no ad is ever on screen to take the back press.
     */
    public static boolean onBackPressed() {
        return false;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        loggingLevel = level;
    }

    public static void setAutoCacheAds(boolean autoCache) {
        autoCacheAds = autoCache;
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void restrictDataCollection(Context context, boolean restrict) {
        dataCollectionRestricted = restrict;
    }

    public static void cacheInterstitial(String location) {
        cachedInterstitials.add(location);
        if (delegate != null) delegate.didCacheInterstitial(location);
    }

    public static void showInterstitial(String location) {
        // The delegate's should-request and should-display checks are never asked, and an uncached
        // location shows nothing.
        if (!cachedInterstitials.remove(location)) return;
        if (delegate != null) {
            delegate.didDisplayInterstitial(location);
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(String location) {
        cachedRewardedVideos.add(location);
        if (delegate != null) delegate.didCacheRewardedVideo(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cachedRewardedVideos.contains(location);
    }

    public static void showRewardedVideo(String location) {
        // didCompleteRewardedVideo is never called, and nothing is re-cached, even with
        // auto-caching on.
        if (!cachedRewardedVideos.remove(location)) return;
        if (delegate != null) {
            delegate.didDisplayRewardedVideo(location);
            delegate.didDismissRewardedVideo(location);
            delegate.didCloseRewardedVideo(location);
        }
    }
}
