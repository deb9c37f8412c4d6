package com.taltavik.gamemanager.ads;

import com.taltavik.riextensions.admanager.AdManager;

/**
 * Static placement checks for ads; every query answers the same fixed value regardless of the
 * placement passed.
 */
public class AdHelper {

    private static long lastShownTime = 0;
    private static boolean adsDisabled;

    public static boolean isBlocked(String placement) {
        return false;
    }

    public static void onAdEvent(String placement) {
    }

    public static boolean canShow(String placement) {
        return true;
    }

    /**
     * Refreshing turns interstitial ads off through the ad manager rather than reloading them.
     */
    public static void refreshAds() {
        AdManager.disableInterstitialAds();
    }

    public static boolean canLoad(String placement) {
        return true;
    }

}
