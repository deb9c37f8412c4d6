// Stand-in for the AppLovin SDK (outside SDK, not available here).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/** show() reports displayed, then hidden. */
public class AppLovinInterstitialAdDialog {
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener playbackListener;

    public void setAdDisplayListener(AppLovinAdDisplayListener l) {
        displayListener = l;
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener l) {
        playbackListener = l;
    }

    /**
     * The playback listener is never called, and nothing is rendered.
     */
    public void showAndRender(AppLovinAd ad) {
        if (displayListener != null) displayListener.adDisplayed(ad);
        if (displayListener != null) displayListener.adHidden(ad);
    }
}
