/*
 * A rewarded video source. isAdAvailable clears its flags, posts delegate setup and caching to the
 * UI thread, then polls every 500 ms until cacheComplete is set. That flag is set by the delegate,
 * by an exception in the posted task, or by loadAd. The call then reports a video only if it was
 * not cancelled and the SDK has one for the spot.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.IncentivizedAdProvider;
import com.taltavik.riextensions.admanager.implementations.adapters.ChartboostVideoDelegate;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Chartboost rewarded video. isAdAvailable makes a ChartboostVideoDelegate for this instance the
 * SDK delegate, caches a video for the spot and blocks until the delegate reports the outcome.
 * Chartboost itself is started by ChartboostInterstitial.
 */
public class ChartboostVideoAd extends IncentivizedAdProvider {
    /**
     * This field is volatile because it is written from other threads while the polling loop reads
     * it.
     */
    public volatile boolean cacheComplete;
    public boolean rewardPending;
    public boolean initialized;
    private boolean cancelled;
    private String spot;

    public static void init() {
        Logger.log("Chartboost video init");
    }

    @Override
    public boolean isAdAvailable(final String spot, String adUnitId) {
        // The flags are cleared before the task is posted, so values left by an earlier call
        // cannot end this wait early.
        cacheComplete = false;
        cancelled = false;
        this.spot = spot;
        final ChartboostVideoDelegate delegate = new ChartboostVideoDelegate(this);
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    Chartboost.setDelegate(delegate);
                    Chartboost.cacheRewardedVideo(spot);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure in setup still ends the wait, and the answer then comes from
                    // hasRewardedVideo.
                    cacheComplete = true;
                }
            }
        });
        while (!cacheComplete) Utility.sleep(500);
        // The calling thread only wakes in 500 ms steps, so the answer can come up to 500 ms after
        // the flag is set.
        return !cancelled && Chartboost.hasRewardedVideo(spot);
    }

    @Override
    public void showAd() {
        // Uses the spot stored by the last isAdAvailable call.
        Chartboost.showRewardedVideo(spot);
    }

    /**
     * Grants the reward of a video that was shown, once.
     */
    public void rewardUser() {
        if (rewardPending) {
            // The flag is cleared before AdManager.rewardUser runs, so a call that arrives while
            // it runs grants nothing.
            rewardPending = false;
            AdManager.rewardUser(this);
        }
    }

    /**
     * Cancels: a pending cache ends as a failure.
     */
    @Override
    public void loadAd() {
        cancelled = true;
        cacheComplete = true;
    }
}
