package com.taltavik.riextensions.admanager;

/**
 * Base type for ad networks: loads ads and reports availability per ad type and placement.
 */
public abstract class AdProvider {

    public abstract void loadAd();

    public abstract boolean isAdAvailable(String adType, String placement);
}
