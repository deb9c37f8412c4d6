package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.IncentivizedAdProvider;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Implements google rewarded (video) ad using {@link RewardedVideoAdListener}.
 */
public class AdmobVideoAd extends IncentivizedAdProvider implements RewardedVideoAdListener, LifecycleListener {
    /**
     * Holds the most recently constructed instance; loads register it as the SDK listener and for
     * lifecycle callbacks, and showAd hands the SDK listener to the instance shown.
     */
    private static AdmobVideoAd instance;
    private static volatile boolean adShowing = false;
    private RewardedVideoAd rewardedVideoAd;
    private volatile boolean loading = false;
    private boolean failed = false;
    private boolean loaded = false;
    private boolean skipped = false;
    private boolean rewarded = false;

    public AdmobVideoAd() {
        instance = this;
    }

    public static AdmobVideoAd getInstance(  ) {
        if (instance == null) {
            instance = new AdmobVideoAd();
        }
        return instance;
    }

    public static void init() {
        log("admobVideo init");
    }

    @Override
    public boolean isAdAvailable( String location, final String unitId ) {
        log("Request received for spot " + location);
        // The setting is only checked for presence; the unit ID used to load the ad is the one
        // passed in.
        if (AppState.config.get("admobVideo_unitID") == null) {
            log("admobVideo_unitID not found");
            return false;
        }
        int adcount = 0;
        while (adShowing) Utility.sleep(1000);
        loading = true;
        failed = false;
        loaded = false;
        skipped = false;

        // Makes at most three attempts. Only a no-fill error leaves both failed and loaded false,
        // so only no-fill leads to another attempt.
        while (attemptLoad(adcount, unitId)) {
            adcount++;
        }
        return loaded;
    }

    /**
     * Attempts to load Rewarded video assets.
     *
     * @param adcount count for the current total request to load the video AD;
     * @param unitId  Admob ad's specific id.
     * @return true if another load attempt should be made.
     */
    private boolean attemptLoad( final int adcount, final String unitId ) {
        log("Attempting to load video" + adcount);
        loading = true;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Added again on every attempt; the listener is removed only once, when the ad
                    // closes.
                    AppState.listeners.add(AdmobVideoAd.getInstance());

                    MobileAds.initialize(((Context) AppState.activity), "YOUR_ADMOB_APP_ID");
                    rewardedVideoAd = MobileAds.getRewardedVideoAdInstance((Context) AppState.activity);

                    rewardedVideoAd.setRewardedVideoAdListener(AdmobVideoAd.getInstance());
                    AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, AdManager.adMobExtras).build();
                    AdmobVideoAd.getInstance().rewardedVideoAd.loadAd(unitId, adRequest);

                } catch (Exception e) {
                    e.printStackTrace();
                    onLoadFailed();
                }
            }
        });
        // Blocks the caller with no timeout until a load callback, loadAd or an exception
        // clears loading, so it must not run on the UI thread.
        while (loading) {
            Utility.sleep(500);
        }
        // Example: with adcount 0 and a no-fill result, 1 < 3 gives another try; with adcount 2, 3
        // < 3 is false, so the loop stops.
        return adcount + 1 < 3 && !failed && !loaded;
    }

    @Override
    public void showAd() {
        // The SDK reports to the instance that last loaded, which may be a later, cancelled one;
        // the shown ad's own instance takes its callbacks back.
        rewardedVideoAd.setRewardedVideoAdListener(this);
        rewardedVideoAd.show();
    }

    /**
     * Notify the AdManager video shown callback.
     */
    public void notifyShown() {
        if (AdManager.listener != null) AdManager.listener.onAdShown();
    }

    /**
     * Marks the current request as cancelled.
     */
    @Override
    public void loadAd(  ) {
        // Ending the wait as a failure lets isAdAvailable return false; skipped also stops the
        // interstitial-close notice later on.
        skipped = true;
        failed = true;
        loading = false;
    }

    /**
     * Calls procedure on video ad shown success.
     */
    private void onAdShown(  ) {
        Logger.log("admobVideo ad shown");
        adShowing = true;
        notifyShown();
    }

    /**
     * Calls procedure on video ad load failed.
     */
    private void onLoadFailed(  ) {
        log("admobVideo ad failed to load");
        failed = true;
        loading = false;
    }

    /**
     * Calls procedure on video ad loaded.
     */
    private void onLoaded(  ) {
        // Each newly loaded ad starts unrewarded, so the close handler reports a skip unless
        // onRewarded fires.
        rewarded = false;
        log("admobVideo ad loaded");
        failed = false;
        loaded = true;
        loading = false;
    }

    /* Listeners */

    /**
     * Activates when the user watched the video to completion.
     */
    @Override
    public void onRewarded( RewardItem rewardItem ) {
        log("onRewarded(" + rewardItem + ")");
        grantReward();
    }

    @Override
    public void onRewardedVideoCompleted(  ) {
    }

    /**
     * Called when an ad is clicked and going to start a new Activity that will leave the application
     * (e.g. breaking out to the Play Store).
     */
    @Override
    public void onRewardedVideoAdLeftApplication(  ) {
        log("onRewardedVideoAdLeftApplication()");
    }

    /**
     * Activates when the ad is closed.
     */
    @Override
    public void onRewardedVideoAdClosed(  ) {
        log("onRewardedVideoAdClosed()");

        // Cleanup the video ad
        adShowing = false;
        AppState.listeners.remove(this);

        // Notify the AdManager that ad has been closed, unless the request was cancelled
        if (!skipped) {
            log("AdManager Listener : " + AdManager.listener);
            if (AdManager.listener != null) {
                // This uses the interstitial close callback, not a video-specific one.
                AdManager.notifyInterstitialClosed();
            }
        }

        // Don't notify closing the ad if the user earned the reward
        if (!rewarded) {
            notifyClosed();
        }
    }

    /**
     * Activates when an ad is loaded.
     */
    @Override
    public void onRewardedVideoAdLoaded(  ) {
        log("onRewardedVideoAdLoaded()");
        onLoaded();
    }

    /**
     * Activates when an ad opens an overlay that covers the screen.
     */
    @Override
    public void onRewardedVideoAdOpened(  ) {
        log("onRewardedVideoAdOpened()");
        onAdShown();
    }

    /**
     * Activates when the ad intent has started playing the ad.
     */
    @Override
    public void onRewardedVideoStarted(  ) {
        log("onRewardedVideoStarted()");
    }

    /**
     * Activates when an ad could not be loaded.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad( int errorCode ) {
        log("onRewardedVideoAdFailedToLoad(" + errorCode + ")");
        failed = true;

        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                log("onRewardedVideoAdFailedToLoad(ERROR_CODE_INTERNAL_ERROR)");
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                log("onRewardedVideoAdFailedToLoad(ERROR_CODE_INVALID_REQUEST)");
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                log("onRewardedVideoAdFailedToLoad(ERROR_CODE_NETWORK_ERROR)");
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                log("onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)");
                // No fill is not treated as a failure, so another attempt is made
                failed = false;
        }
        loading = false;
    }

    // Rewarded video ad logging tool
    public static void log( String text ) {
        Logger.log("AdmobVideoAd >>> " + text);
    }

    public void grantReward() {
        rewarded = true;
        AdManager.rewardUser(this);
    }

    public void notifyClosed() {
        AdManager.skipVideo(this);
    }

    /* LIFE CYCLE LISTENERS
     */
    @Override
    public void onActivityResult( int arg0, int arg1, Object arg2 ) {
    }

    @Override
    public void onPause( Object obj ) {
        // The lifecycle handlers use rewardedVideoAd without a null check, so a pause, resume or
        // destroy before the first load attempt would throw.
        rewardedVideoAd.pause((Context) AppState.activity);
    }

    @Override
    public void onBackKey( Object obj ) {
    }

    @Override
    public void onExit( Object obj ) {
        rewardedVideoAd.destroy((Context) AppState.activity);
    }

    @Override
    public void onResume( Object obj ) {
        rewardedVideoAd.resume((Context) AppState.activity);
    }

    @Override
    public void onStart(  ) {
    }

    @Override
    public void onStop(  ) {
    }
}
