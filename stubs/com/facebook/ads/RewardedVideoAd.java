// Stand-in for the Facebook Audience Network SDK (outside SDK, not available here).
package com.facebook.ads;

import android.content.Context;

/** A load is answered with a blank ad (onAdLoaded); show() reports an impression, then closed, unrewarded. */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // The load always succeeds at once, with no network request and no onError.
        if (listener != null) listener.onAdLoaded(this);
    }

    public void show() {
        if (listener == null) return;
        listener.onLoggingImpression(this);
        listener.onRewardedVideoClosed();
    }
}
