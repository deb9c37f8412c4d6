// Stand-in for the Facebook Audience Network SDK (outside SDK, not available here).
package com.facebook.ads;

import android.content.Context;

/** A load is answered with a blank ad (onAdLoaded); show() reports displayed, then dismissed. */
public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        // The load always succeeds at once, while the SDK loads over the network and may report
        // onError.
        if (listener != null) listener.onAdLoaded(this);
    }

    public void show() {
        if (listener == null) return;
        listener.onInterstitialDisplayed(this);
        listener.onInterstitialDismissed(this);
    }
}
