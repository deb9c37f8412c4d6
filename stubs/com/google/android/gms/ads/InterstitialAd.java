// Stand-in for Google Mobile Ads (AdMob) (outside SDK, not available here).
package com.google.android.gms.ads;

import android.content.Context;

/** A load is answered with a blank ad (onAdLoaded); show() reports opened, then closed. */
public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * This succeeds at once even with no ad unit id, which the SDK requires before loading.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) listener.onAdLoaded();
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
