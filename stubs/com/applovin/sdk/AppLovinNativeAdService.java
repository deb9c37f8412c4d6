// Stand-in for the AppLovin SDK (outside SDK, not available here).
package com.applovin.sdk;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;

import java.util.ArrayList;
import java.util.List;

/** A load is answered with the asked number of blank native ads. */
public class AppLovinNativeAdService {
    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        List<AppLovinNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) ads.add(new AppLovinNativeAd());
        // This replies at once on the calling thread and never reports a failure.
        listener.onNativeAdsLoaded(ads);
    }
}
