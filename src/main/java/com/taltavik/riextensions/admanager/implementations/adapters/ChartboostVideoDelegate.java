package com.taltavik.riextensions.admanager.implementations.adapters;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.utilities.Logger;

public class ChartboostVideoDelegate extends ChartboostDelegate {

    /**
     * This field is static, so every delegate shares the adapter from the most recent constructor
     * call.
     */
    static ChartboostVideoAd adapter;

    public ChartboostVideoDelegate(ChartboostVideoAd adapter) {
        this.adapter = adapter;
    }

    @Override
    public void didCacheInPlay(String str) {
        log("didCacheInPlay(" + str + ")");
    }

    /**
     * Called when an interstitial has been received and cached.
     */
    @Override
    public void didCacheInterstitial(String str) {
        log("didCacheInterstitial(" + str + ")");
    }

    /**
     * Called when the More Apps page has been received and cached.
     */
    @Override
    public void didCacheMoreApps(String str) {
        log("didCacheMoreApps(" + str + ")");
    }

    /**
     * Called when an CBLocationRewardedVideo has been received and cached.
     */
    @Override
    public void didCacheRewardedVideo(String str) {
        log("didCacheRewardedVideo(" + str + ")");
        // A failed load sets the same flag, so cacheComplete alone does not mean a video is ready.
        adapter.cacheComplete = true;
    }

    @Override
    public void didClickInterstitial(String str) {
        log("didClickInterstitial(" + str + ")");
    }

    /**
     * Called after the More Apps page has been clicked.
     */
    @Override
    public void didClickMoreApps(String str) {
        log("didClickMoreApps(" + str + ")");
    }

    @Override
    public void didClickRewardedVideo(String str) {
        log("didClickRewardedVideo(" + str + ")");
    }

    /**
     * Called after an interstitial has been dismissed.
     */
    @Override
    public void didCloseInterstitial(String str) {
        log("didCloseInterstitial(" + str + ")");
    }

    /**
     * Called after the more apps page has dismissed.
     */
    @Override
    public void didCloseMoreApps(String str) {
        log("didCloseMoreApps(" + str + ")");
    }

    /**
     * Called after CBLocationRewardedVideo has dismissed.
     */
    @Override
    public void didCloseRewardedVideo(String str) {
        log("didCloseRewardedVideo(" + str + ")");

        if (AdManager.listener != null) {
            // Only the rewarded-video close notifies the game. didDismissRewardedVideo only logs.
            AdManager.notifyInterstitialClosed();
        }

    }

    /**
     * Called after a CBLocationRewardedVideo has been viewed completely and user is eligible for reward.
     */
    @Override
    public void didCompleteRewardedVideo(String str, int i) {
        log("didCompleteRewardedVideo(" + str + "," + i + ")");
        // The reward is granted only here, after a full view. The amount i is only logged.
        adapter.rewardUser();
    }

    /**
     * Simillar to didCloseInterstitial, and didCloseMoreApps.
     */
    @Override
    public void didDismissInterstitial(String str) {
        log("didDismissInterstitial(" + str + ")");
    }

    /**
     * Simillar to didCloseInterstitial, and didCloseMoreApps.
     */
    @Override
    public void didDismissMoreApps(String str) {
        log("didDismissMoreApps(" + str + ")");
    }

    /**
     * Simillar to didCloseRewardedVideo
     */
    @Override
    public void didDismissRewardedVideo(String str) {

        log("didDismissRewardedVideo(" + str + ")");
    }

    /**
     * Called after an interstitial has been displayed on the screen.
     */
    @Override
    public void didDisplayInterstitial(String str) {
        log("didDisplayInterstitial(" + str + ")");
    }

    /**
     * Called after the More Apps page has been displayed on the screen.
     */
    @Override
    public void didDisplayMoreApps(String str) {
        log("didDisplayMoreApps(" + str + ")");
    }

    /**
     * Called after a CBLocationRewardedVideo has been displayed on the screen.
     */
    @Override
    public void didDisplayRewardedVideo(String str) {
        log("didDisplayRewardedVideo(" + str + ")");
        // rewardPending is set both here and in shouldDisplayRewardedVideo. Nothing in this class
        // clears it.
        adapter.rewardPending = true;
        if (AdManager.listener != null) {
            AdManager.listener.onAdShown();
        }
    }

    @Override
    public void didFailToLoadInPlay(String str, CBError.CBImpressionError error) {
        log("didFailToLoadInPlay(" + str + ")");
    }

    /**
     * Called when an interstitial has failed to load.
     */
    @Override
    public void didFailToLoadInterstitial(String str, CBError.CBImpressionError error) {
        log("didFailToLoadInterstitial(" + str + ")");
    }

    /**
     * Called when more apps page has failed to load.
     */
    @Override
    public void didFailToLoadMoreApps(String str, CBError.CBImpressionError error) {
    }

    /**
     * Called when CBLocationRewardedVideo has failed to load
     */
    @Override
    public void didFailToLoadRewardedVideo(String str, CBError.CBImpressionError error) {
        log("didFailToLoadRewardedVideo(" + str + "," + error.toString() + ")");
        // A failure also marks caching finished, so anything waiting on cacheComplete stops on
        // either outcome. error must be non-null because toString is called on it.
        adapter.cacheComplete = true;
    }

    @Override
    public void didFailToRecordClick(String str, CBError.CBClickError error) {
        log("didFailToRecordClick(" + str + ")");
    }

    /**
     * Called before showing interstitial; always allows it.
     */
    @Override
    public boolean shouldDisplayInterstitial(String str) {
        log("shouldDisplayInterstitial(" + str + ")");

        return true;
    }

    /**
     * Called before showing more apps page; always allows it.
     */
    @Override
    public boolean shouldDisplayMoreApps(String str) {
        log("shouldDisplayMoreApps(" + str + ")");

        return true;
    }

    /**
     * Called before a CBLocationRewardedVideo will be shown on the screen; always allows it.
     */
    @Override
    public boolean shouldDisplayRewardedVideo(String str) {
        log("shouldDisplayRewardedVideo(" + str + ")");
        // This is set before the display happens and stays set even if the video is never shown.
        adapter.rewardPending = true;
        return true;
    }

    /**
     * Called before requesting an interstitial; always allows it.
     */
    @Override
    public boolean shouldRequestInterstitial(String str) {
        log("shouldRequestInterstitial(" + str + ")");

        return true;
    }

    /**
     * Called before playing an ad.
     */
    @Override
    public void willDisplayVideo(String str) {
        log("willDisplayVideo(" + str + ")");
        // initialized becomes true only when a video is about to play.
        adapter.initialized = true;
    }

    public static void log(String str) {
        Logger.log("ChartboostDelegate >> " + str);
    }

}
