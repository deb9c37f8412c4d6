/*
 * An interstitial source built on the Facebook Audience Network SDK. isAdAvailable passes load.run
 * a task that creates the interstitial for the ad unit, attaches a listener and starts loading.
 * The listener calls load.end with true when the ad loads and with false on an error. Display and
 * dismissal events go to AdManager. loadAd sets cancelled and ends any pending load.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Loads a Facebook Audience Network interstitial; isAdAvailable blocks its calling thread until
 * loading ends.
 */
public class FacebookInterstitialAd extends AdProvider {

    private InterstitialAd interstitial;
    private final FacebookLoad load = new FacebookLoad();
    /**
     * Nothing in this class resets cancelled, so after loadAd this instance sends no further
     * closed notices.
     */
    private boolean cancelled;

    public static void init() {
        Logger.log("facebook interstitial init");
    }

    @Override
    public boolean isAdAvailable(String spot, final String adUnitId) {
        return load.run(new Runnable() {
            @Override
            public void run() {
                // Each check builds a new InterstitialAd and replaces the previous one, so showAd
                // uses the most recent.
                interstitial = new InterstitialAd((Activity) AppState.activity, adUnitId);
                interstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // The shown notice needs AdManager.listener to be set; without one, the
                        // event is dropped.
                        if (AdManager.listener != null) AdManager.listener.onAdShown();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        // A close is reported only when a listener exists and loadAd has not
                        // cancelled this instance.
                        if (!cancelled && AdManager.listener != null) AdManager.notifyInterstitialClosed();
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        Logger.log("Facebook interstitial failed: " + error.getErrorMessage());
                        // An error ends the load as a failure, and its message is only logged.
                        load.end(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        load.end(true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                });
                interstitial.loadAd();
            }
        });
    }

    @Override
    public void showAd() {
        // This needs an earlier isAdAvailable call, because interstitial is null until the first
        // one runs.
        interstitial.show();
    }

    /**
     * Cancels: a pending load ends as a failure and no closed notice is sent later.
     */
    @Override
    public void loadAd() {
        cancelled = true;
        load.end(false);
    }
}
