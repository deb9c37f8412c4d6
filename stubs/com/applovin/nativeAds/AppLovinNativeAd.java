// Stand-in for the AppLovin SDK (outside SDK, not available here).
package com.applovin.nativeAds;

import android.content.Context;

import com.applovin.sdk.AppLovinPostbackListener;

/** A blank native ad: no texts, no urls. */
public class AppLovinNativeAd {
    private boolean impressionTracked;

    public String getIconUrl() {
        return "";
    }

    public String getImageUrl() {
        return "";
    }

    public String getVideoUrl() {
        return "";
    }

    public String getTitle() {
        return "";
    }

    public String getCtaText() {
        return "";
    }

    public void trackImpression(AppLovinPostbackListener listener) {
        impressionTracked = true;
        if (listener != null) listener.onPostbackSuccess("");
    }

    /**
     * This does nothing here, whereas the SDK's version opens the ad's click target.
     */
    public void launchClickTarget(Context context) {
    }
}
