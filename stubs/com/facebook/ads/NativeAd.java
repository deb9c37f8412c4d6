// Stand-in for the Facebook Audience Network SDK (outside SDK, not available here).
package com.facebook.ads;

import android.content.Context;

/** A load is answered with a blank ad: empty texts. */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // The load never fails and fetches no assets, unlike the SDK's network load.
        if (listener != null) listener.onAdLoaded(this);
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }
}
