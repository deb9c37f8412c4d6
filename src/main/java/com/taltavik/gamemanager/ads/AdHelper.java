package com.taltavik.gamemanager.ads;

import com.taltavik.riextensions.admanager.AdManager;

/**
 * Placement checks for ads, answered from the ad manager's download state for the placement
 * passed.
 */
public class AdHelper {

    private static long lastShownTime = 0;
    private static boolean adsDisabled;

    /**
     * True when an ad for the placement is cached and ready to show.
     */
    public static boolean isBlocked(String placement) {
        return AdManager.isDownloaded(placement);
    }

    /**
     * Shows the placement's cached ad, or starts caching one when none is ready.
     */
    public static void onAdEvent(String placement) {
        if (AdManager.isDownloaded(placement)) {
            AdManager.showAd(placement);
        } else {
            AdManager.downloadAd(placement);
        }
    }

    /**
     * True when an ad for the placement is cached or on its way.
     */
    public static boolean canShow(String placement) {
        return AdManager.isDownloaded(placement) || AdManager.isDownloading(placement);
    }

    /**
     * Refreshing turns interstitial ads off through the ad manager rather than reloading them.
     */
    public static void refreshAds() {
        AdManager.disableInterstitialAds();
    }

    /**
     * Video placements may always load; the others only while interstitials are not disabled.
     */
    public static boolean canLoad(String placement) {
        return placement.startsWith("video") || !AdManager.isInterstitialDisabled();
    }

}
