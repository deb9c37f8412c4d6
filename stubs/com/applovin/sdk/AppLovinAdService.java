// Stand-in for the AppLovin SDK (outside SDK, not available here).
package com.applovin.sdk;

/** A load is answered with a blank ad. */
public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        // This replies at once on the caller's thread and never reports a failure.
        listener.adReceived(new AppLovinAd(zoneId));
    }
}
