/*
 * Loads and shows one AppLovin rewarded video for a zone, turning playback and reward callbacks
 * into AdManager calls. isAdAvailable first waits while a previous video is still playing. It then
 * resets the load flags and runs loadVideo, which posts SDK setup to the UI thread and polls until
 * a load callback or loadAd clears loading. loadVideo also builds the four listeners that showAd
 * later passes to the SDK. Verified rewards call AdManager.rewardUser and rejected ones call
 * AdManager.skipVideo. The end of playback clears videoShowing, unregisters the instance and,
 * unless loadAd cancelled it, reports the ad closed.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.IncentivizedAdProvider;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

import java.util.Map;

public class AppLovinRewardedVideo extends IncentivizedAdProvider implements LifecycleListener {
    /**
     * Set at playback start and cleared at playback end; isAdAvailable polls it every second
     * before loading again.
     */
    private volatile boolean videoShowing;
    private AppLovinIncentivizedInterstitial rewardedAd;

    /**
     * Kept in fields because they are built during loading but only handed to the SDK in showAd.
     */
    private AppLovinAdRewardListener rewardListener;
    private AppLovinAdVideoPlaybackListener playbackListener;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdClickListener clickListener;

    /**
     * Volatile because SDK callbacks clear it on another thread while loadVideo polls it.
     */
    private volatile boolean loading;
    private boolean loadFailed;
    /**
     * Set by loadAd and not cleared anywhere in this class, so every later playback end skips the
     * closed notice.
     */
    private boolean cancelled = false;
    private boolean loaded;

    @Override
    public void onStart() {
    }

    @Override
    public void onPause(Object activity) {
    }

    @Override
    public void onResume(Object activity) {
    }

    @Override
    public void onBackKey(Object activity) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onExit(Object activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    /**
     * The spot is only logged; the zone id picks the ad.
     */
    @Override
    public boolean isAdAvailable(String spot, String zoneId) {
        log("Request received for spot " + spot);

        while (videoShowing) Utility.sleep(1000);
        // Reset before loading so a result from an earlier request cannot leak into this one.
        loading = true;
        loadFailed = false;
        loaded = false;
        int attempts = 0;
        // loadVideo returns true only while num + 1 is below 1; starting from 0 that is false, so
        // the body runs once and attempts stays 0.
        while (loadVideo(attempts, zoneId)) {
            attempts++;
        }

        // Only a loaded video registers the instance for lifecycle calls; playback end removes it
        // again.
        if (loaded) {
            AppState.listeners.add(this);
        }

        // A loadAd cancel leaves loaded false, so a cancelled wait returns false.
        return loaded;
    }

    private boolean loadVideo(int num, final String zoneId) {
        log("Attempt to load AppLovin Video");
        loading = true;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Each attempt creates a new ad object for the zone, replacing any earlier one
                    // held in rewardedAd.
                    rewardedAd = AppLovinIncentivizedInterstitial.create(zoneId, AppLovinSdk.getInstance((Context) AppState.activity));
                    rewardedAd.preload(new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            onLoaded();
                            log("Rewarded Video Loaded");
                        }

                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            log("Failed to load Rewarded video error code = " + errorCode);
                            onLoadFailed();
                        }
                    });

                    // Only playback start and end change state; the display and click listeners
                    // just log.
                    playbackListener = new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                            log("Video Started");
                            onPlaybackStarted();
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                            log("Video Ended");
                            onPlaybackEnded();
                        }
                    };
                    displayListener = new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            log("Ad Displayed");
                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            log("Ad Dismissed");
                        }
                    };
                    clickListener = new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            log("Ad Click");
                        }
                    };
                    rewardListener = new AppLovinAdRewardListener() {
                        @Override
                        public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                            String currencyName = (String) map.get("Fruits");
                            String amountGiven = (String) map.get("100");
                            log("Rewarded " + amountGiven + " " + currencyName);
                            // Only this branch rewards the user; over-quota and failed validation
                            // are just logged.
                            grantReward();
                        }

                        @Override
                        public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                            log("Reward validation request exceeded quota with response: " + map);
                        }

                        @Override
                        public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                            log("Reward validation request was rejected with response: " + map);
                            // A rejection is passed to AdManager as a skipped video.
                            rejectReward();
                        }

                        @Override
                        public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
                            log("Reward validation request failed with error code: " + i);
                        }

                        @Override
                        public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                            log("User declined to view ad");
                        }
                    };

                } catch (Exception e) {
                    // Without this, loading would stay true and the loop below would never end.
                    onLoadFailed();
                }

            }
        });
        while (loading) Utility.sleep(500);

        return (num + 1) < 1 && !loadFailed && !loaded;
    }

    /**
     * Needs a successful load first, since rewardedAd and the listeners are set only inside
     * loadVideo.
     */
    @Override
    public void showAd() {
        rewardedAd.show((Context) AppState.activity, rewardListener, playbackListener, displayListener, clickListener);
    }

    /**
     * Setting videoShowing makes the next isAdAvailable wait until onPlaybackEnded clears it.
     */
    private void onPlaybackStarted() {
        Logger.log("AppLovin ad shown");
        videoShowing = true;
        notifyAdShown();
    }

    /**
     * Clears videoShowing, which lets a waiting loadAd go on, and removes the instance from
     * listeners.
     */
    private void onPlaybackEnded() {
        videoShowing = false;
        AppState.listeners.remove(this);

        // A rewarded video reports its end through the same interstitial-closed notice.
        if (!cancelled) {
            log("AdManager Listener : " + AdManager.listener);
            if (AdManager.listener != null) {
                AdManager.notifyInterstitialClosed();
            }
        }
    }

    /**
     * loaded is left untouched, so a failure after a success in the same request cannot undo it.
     */
    private void onLoadFailed() {
        log("AppLovinVideo ad failed to load");
        loadFailed = true;
        loading = false;
    }

    private void onLoaded() {
        log("AppLovinVideo ad loaded");
        loadFailed = false;
        loaded = true;
        loading = false;
    }

    private void log(String s) {
        Logger.log(" << AppLovinRewardedVideo >> " + s);
    }

    public void grantReward() {
        AdManager.rewardUser(this);
    }

    public void rejectReward() {
        AdManager.skipVideo(this);
    }

    public void notifyAdShown() {
        if (AdManager.listener != null) AdManager.listener.onAdShown();
    }

    /**
     * Ends a pending wait in loadVideo as a failure; loaded stays false, so isAdAvailable returns
     * false.
     */
    @Override
    public void loadAd() {

        cancelled = true;
        loading = false;
        loadFailed = true;
    }
}
