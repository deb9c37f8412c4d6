// Stand-in for Google Mobile Ads (AdMob) (outside SDK, not available here).
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

/** A blank content ad: empty texts, no images. */
public class NativeContentAd extends NativeAd {
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public CharSequence getHeadline() {
        return "";
    }

    public CharSequence getBody() {
        return "";
    }

    public CharSequence getCallToAction() {
        return "";
    }

    public CharSequence getAdvertiser() {
        return "";
    }

    public List<NativeAd.Image> getImages() {
        return new ArrayList<>();
    }

    public NativeAd.Image getLogo() {
        return null;
    }
}
