// Stand-in for the Flurry SDK (outside SDK, not available here).
package com.flurry.android.ads;

import android.content.Context;

/** A fetch is answered with a blank ad (onFetched); displayAd reports rendered, shown, then closed. */
public class FlurryAdInterstitial {
    private final String adSpace;
    private FlurryAdInterstitialListener listener;
    private boolean ready;
    private boolean destroyed;

    public FlurryAdInterstitial(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdInterstitialListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        if (destroyed) return;
        ready = true;
        if (listener != null) listener.onFetched(this);
    }

    public void displayAd() {
        if (!ready) return;
        ready = false;
        if (listener != null) {
            listener.onRendered(this);
            listener.onDisplay(this);
            listener.onClose(this);
        }
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        listener = null;
    }
}
