// Stand-in for the Facebook Audience Network SDK (outside SDK, not available here).
package com.facebook.ads;

import android.content.Context;

/**
 * A load is answered with a blank ad; show() reports closed without completion. Completion (the
 * reward) comes only from complete(), which a test calls itself.
 */
public class RewardedVideoAd implements Ad {
    private final String placementId;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        loaded = true;
        if (listener != null) listener.onAdLoaded(this);
    }

    public boolean show() {
        if (!loaded) return false;
        loaded = false;
        if (listener != null) {
            listener.onLoggingImpression(this);
            listener.onRewardedVideoClosed();
        }
        return true;
    }

    public void complete() {
        if (listener != null) listener.onRewardedVideoCompleted();
    }

    @Override
    public void destroy() {
        loaded = false;
        listener = null;
    }
}
