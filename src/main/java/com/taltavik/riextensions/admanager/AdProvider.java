package com.taltavik.riextensions.admanager;

/**
 * Base type for ad networks: loads ads and reports availability per ad type and placement.
 */
public abstract class AdProvider {

    public abstract void loadAd();

    public abstract boolean isAdAvailable(String adType, String placement);

    /**
     * Shows the ad that isAdAvailable cached. Native ads are not shown full-screen: their assets
     * reach the game through AdListener.onAdData, so the base shows nothing.
     */
    public void showAd() {
    }
}
