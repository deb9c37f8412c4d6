/*
 * Loads one Audience Network native ad for each isAdAvailable call, blocking the caller through a
 * FacebookLoad until the ad's listener reports. On success, the advertiser name, body text and
 * call to action go to AdManager's listener together with this provider, and only then does the
 * wait end. An error or a loadAd call ends the wait as a failure.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Facebook Audience Network native ad: once loaded, its texts go to the AdManager listener as a
 * dictionary (headline, body, callToAction, AdClass).
 */
public class FacebookNativeAd extends AdProvider {

    private NativeAd nativeAd;
    /**
     * Shared by isAdAvailable and loadAd, so loadAd can end a wait that isAdAvailable started.
     */
    private final FacebookLoad load = new FacebookLoad();

    public static void init() {
        Logger.log("facebook native ad init");
    }

    @Override
    public boolean isAdAvailable(String spot, final String adUnitId) {
        // Captured so the listener can pass this provider, not the anonymous class, as the AdClass
        // value.
        final FacebookNativeAd provider = this;
        return load.run(new Runnable() {
            @Override
            public void run() {
                nativeAd = new NativeAd((Activity) AppState.activity, adUnitId);
                nativeAd.setAdListener(new AdListener() {
                    @Override
                    public void onError(Ad ad, AdError error) {
                        Logger.log("Facebook native ad failed: " + error.getErrorMessage());
                        load.end(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        KeyValueDictionary assets = new KeyValueDictionary();
                        // The headline key carries the advertiser name.
                        assets.put("headline", nativeAd.getAdvertiserName());
                        assets.put("body", nativeAd.getAdBodyText());
                        assets.put("callToAction", nativeAd.getAdCallToAction());
                        assets.put("AdClass", provider);
                        // The data is handed over before end(true), so the listener already has it
                        // by the time isAdAvailable returns true.
                        if (AdManager.listener != null) AdManager.listener.onAdData(assets);
                        load.end(true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                // Runs on the UI thread; the result arrives later through the listener above.
                nativeAd.loadAd();
            }
        });
    }

    /**
     * Cancels: a pending load ends as a failure.
     */
    @Override
    public void loadAd() {
        load.end(false);
    }
}
