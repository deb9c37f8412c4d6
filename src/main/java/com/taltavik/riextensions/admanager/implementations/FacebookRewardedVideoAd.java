/*
 * Loads an Audience Network rewarded video and shows it with showAd; isAdAvailable blocks through
 * a FacebookLoad until the ad loads or fails. The listener turns ad events into AdManager calls:
 * completion rewards the user, closing reports a skip unless completion came first, and each
 * logged impression tells the listener that the ad was shown.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.IncentivizedAdProvider;
import com.taltavik.riextensions.utilities.Logger;

/**
 * Facebook Audience Network rewarded video. A completed video rewards the user; a video closed
 * before completion counts as skipped.
 */
public class FacebookRewardedVideoAd extends IncentivizedAdProvider {

    private RewardedVideoAd videoAd;
    private final FacebookLoad load = new FacebookLoad();
    /**
     * Set when the video finishes and reset by each isAdAvailable, so a skip is judged for each
     * load on its own.
     */
    private boolean completed;
    /**
     * Once loadAd sets it, closing the video no longer sends the closed notice.
     */
    private boolean cancelled;

    public static void init() {
        Logger.log("facebook rewarded video init");
    }

    @Override
    public boolean isAdAvailable(String spot, final String adUnitId) {
        completed = false;
        final FacebookRewardedVideoAd provider = this;
        return load.run(new Runnable() {
            @Override
            public void run() {
                videoAd = new RewardedVideoAd((Activity) AppState.activity, adUnitId);
                videoAd.setAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoCompleted() {
                        completed = true;
                        AdManager.rewardUser(provider);
                    }

                    @Override
                    public void onRewardedVideoClosed() {
                        // A close with no completion seen since the last isAdAvailable counts as a
                        // skip.
                        if (!completed) AdManager.skipVideo(provider);
                        if (!cancelled && AdManager.listener != null) AdManager.notifyInterstitialClosed();
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
                        Logger.log("Facebook rewarded video failed: " + error.getErrorMessage());
                        load.end(false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Only the load is reported here; showing waits for showAd.
                        load.end(true);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        if (AdManager.listener != null) AdManager.listener.onAdShown();
                    }
                });
                videoAd.loadAd();
            }
        });
    }

    @Override
    public void showAd() {
        // Needs a successful isAdAvailable first, because videoAd stays null until its start code
        // has run.
        videoAd.show();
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
