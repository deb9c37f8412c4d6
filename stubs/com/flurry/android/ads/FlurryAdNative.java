// Stand-in for the Flurry SDK (outside SDK, not available here).
package com.flurry.android.ads;

import android.content.Context;
import android.view.View;

/** A fetch is answered with a blank ad: it has no assets. */
public class FlurryAdNative {
    private final String adSpace;
    private FlurryAdNativeListener listener;
    private View trackingView;

    public FlurryAdNative(Context context, String adSpace) {
        this.adSpace = adSpace;
    }

    public void setListener(FlurryAdNativeListener listener) {
        this.listener = listener;
    }

    public void fetchAd() {
        if (listener != null) listener.onFetched(this);
    }

    public FlurryAdNativeAsset getAsset(String name) {
        return null;
    }

    /**
     * This only stores the view, while the Flurry SDK uses it to log impressions and clicks.
     */
    public void setTrackingView(View view) {
        trackingView = view;
    }
}
