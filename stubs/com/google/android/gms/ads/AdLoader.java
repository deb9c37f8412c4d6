// Stand-in for Google Mobile Ads (AdMob) (outside SDK, not available here).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

/** A load is answered with a blank ad: an app-install ad if that listener is set, else a content ad. */
public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * The listener is called before loadAd returns, unlike the Google Mobile Ads SDK, which loads
     * over the network and calls back later.
     */
    public void loadAd(AdRequest request) {
        if (builder.installListener != null) {
            builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd());
        } else if (builder.contentListener != null) {
            builder.contentListener.onContentAdLoaded(new NativeContentAd());
        } else if (builder.adListener != null) {
            builder.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener l) {
            installListener = l;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener l) {
            contentListener = l;
            return this;
        }

        public Builder withAdListener(AdListener l) {
            adListener = l;
            return this;
        }

        /**
         * The options are ignored in this stub, while the SDK applies them to the ads it loads.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
