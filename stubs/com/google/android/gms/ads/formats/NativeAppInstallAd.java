// Stand-in for Google Mobile Ads (AdMob) (outside SDK, not available here).
package com.google.android.gms.ads.formats;

import java.util.ArrayList;
import java.util.List;

/** A blank app-install ad: empty texts, no images. */
public class NativeAppInstallAd extends NativeAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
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

    public List<NativeAd.Image> getImages() {
        return new ArrayList<>();
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public CharSequence getPrice() {
        return "";
    }

    public Double getStarRating() {
        return null;
    }

    public CharSequence getStore() {
        return "";
    }
}
