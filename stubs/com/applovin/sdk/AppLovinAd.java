// Stand-in for the AppLovin SDK (outside SDK, not available here).
package com.applovin.sdk;

public class AppLovinAd {
    private final String zoneId;

    public AppLovinAd(String zoneId) {
        this.zoneId = zoneId;
    }
}
