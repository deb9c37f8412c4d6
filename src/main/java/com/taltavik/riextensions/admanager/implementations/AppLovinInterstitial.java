/*
 * Loads one AppLovin interstitial for a zone and shows it on request, turning SDK callbacks into
 * AdManager notifications. isAdAvailable posts SDK setup and the load request to the UI thread. It
 * then blocks its caller, polling the loading flag every 500 ms until onAdLoaded, onAdLoadFailed
 * or loadAd clears it. A true result registers the instance in AppState.listeners and leaves
 * adDialog and loadedAd ready for showAd. Display callbacks report the show to AdManager's
 * listener. A hide calls release, which unregisters the instance and, unless loadAd has cancelled
 * it, reports the interstitial closed.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

public class AppLovinInterstitial extends AdProvider implements LifecycleListener {
    /**
     * Static, so it is shared by every instance; init resets it to false and onAdShown sets it
     * true.
     */
    private static boolean adShown;
    private AppLovinInterstitialAdDialog adDialog;
    private AppLovinAd loadedAd;
    /**
     * Volatile because SDK callbacks clear it on another thread while isAdAvailable polls it.
     */
    private volatile boolean loading;
    private boolean loadFailed;
    /**
     * Set by loadAd and never cleared in this class, so every later close of this instance skips
     * the closed notice.
     */
    private boolean cancelled;

    /**
     * Only logs and resets the shared adShown flag; it does no SDK work.
     */
    public static void init() {
        log("init Called");
        adShown = false;
    }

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
     * Blocks the calling thread until the load settles: an ad arriving gives true, and an SDK
     * failure, an exception during setup or a loadAd cancel gives false.
     */
    @Override
    public boolean isAdAvailable(final String spot, final String zoneId) {

        // With no network it returns false at once, so no load is started and the instance is
        // never added to listeners.
        if (!Utility.isNetworkConnected()) return false;

        // cache ad
        loading = true;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // The SDK is initialized on every availability check, before the instance is
                    // fetched for the dialog and the ad service.
                    AppLovinSdk.initializeSdk((Context) AppState.activity);
                    AppLovinSdk sdk = AppLovinSdk.getInstance((Context) AppState.activity);
                    // A fresh dialog is built per check, so listeners set below attach to the
                    // dialog that showAd will use.
                    adDialog = AppLovinInterstitialAd.create(sdk, (Activity) AppState.activity);
                    AppLovinSdk.getInstance((Context) AppState.activity).getAdService().loadNextAdForZoneId(zoneId, new AppLovinAdLoadListener() {
                        @Override
                        public void adReceived(AppLovinAd ad) {
                            log("Ad loaded" + ad);
                            // Stored before onAdLoaded clears loading, so the waiting thread sees
                            // a non-null ad when it returns true.
                            loadedAd = ad;
                            onAdLoaded();
                        }
                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            log("Ad failed to load with error code = " + errorCode);
                            onAdLoadFailed();
                        }
                    });
                    // For a video ad, both adDisplayed and videoPlaybackBegan route to onAdShown,
                    // so the shown report can reach AdManager twice for one ad.
                    adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd ad) {
                            log("AppLovin Ad displayed");
                            onAdShown();
                        }

                        @Override
                        public void adHidden(AppLovinAd ad) {
                            log("AppLovin Ad Closed");
                            onAdClosed();
                        }
                    });
                    adDialog.setAdVideoPlaybackListener(new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd ad) {
                            log("AppLovin video interstitial Ad displayed");
                            onAdShown();
                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
                            log("AppLovin video interstitial Ad Ended");
                        }
                    });

                } catch (Exception e) {
                    // Without this, loading would stay true and the polling loop in isAdAvailable
                    // would never end.
                    onAdLoadFailed();
                    log("Some error occured while caching");
                }

            }
        });
        while (loading) Utility.sleep(500);
        // Also true after loadAd, which sets loadFailed so a cancelled wait ends as unavailable.
        if (loadFailed) {
            return false;
        }

        // Registering only on success means only an instance with a loaded ad gets lifecycle calls
        // until release removes it.
        AppState.listeners.add(this);
        return true;

    }

    /**
     * Needs a prior isAdAvailable that returned true; until a load runs, adDialog is null.
     */
    @Override
    public void showAd() {
        adDialog.showAndRender(loadedAd);
    }

    private void onAdClosed() {
        Logger.log("AppLovin ad closed");
        release();
    }

    /**
     * Reached from both the display and the video-playback listener.
     */
    public void onAdShown() {
        Logger.log("AppLovin ad shown");
        adShown = true;
        reportShown();
    }

    private void onAdLoaded() {
        Logger.log("AppLovin ad loaded");
        loading = false;
        loadFailed = false;
    }

    /**
     * Setting loadFailed before clearing loading means the waiting thread never sees loading false
     * with a stale failure flag.
     */
    private void onAdLoadFailed() {
        Logger.log("AppLovin ad failed to load");
        loadFailed = true;
        loading = false;
    }

    /**
     * Always removes the instance from listeners; the closed notice is skipped once loadAd() has
     * cancelled it.
     */
    public void release() {
        AppState.listeners.remove(this);
        if (!cancelled) {
            if (AdManager.listener != null) {
                AdManager.notifyInterstitialClosed();
            }
        }
    }

    public void reportShown() {
        if (AdManager.listener != null) AdManager.listener.onAdShown();
    }

    @Override
    public void loadAd() {

        // All three writes together end any wait in isAdAvailable as a failure and silence the
        // later closed notice.
        cancelled = true;
        loading = false;
        loadFailed = true;
    }

    private static void log(String msg) {
        Logger.log("<< AppLovin >> " + msg);
    }
}
