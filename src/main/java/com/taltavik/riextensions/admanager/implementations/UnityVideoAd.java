/*
 * Rewarded-video counterpart of UnityInterstitialAd on the Unity Ads SDK, sharing its one-time SDK
 * initialization. isAdAvailable needs the "unityVideo_video" config key whatever the spot. It
 * registers this instance with AdCacheRegistry under layoutIdProduct and blocks until the SDK is
 * ready or a callback ends the wait. showAd re-registers the stored placement before showing.
 * onUnityAdsFinish turns the finish state into a close notice followed by a reward or a skip
 * through AdManager.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.IncentivizedAdProvider;
import com.taltavik.riextensions.admanager.implementations.adapters.AdCacheRegistry;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityVideoAd extends IncentivizedAdProvider implements LifecycleListener, IUnityAdsListener {

    private static boolean shown = false;
    private static boolean initialized = false;

    public static void init() {
        Logger.log("unity video ad init");
        shown = false;
        initialized = false;
    }

    public void finishAd() {
        AppState.listeners.remove(this);
        // completed is set only by loadAd, so a cancelled provider sends no closed notice.
        if (!completed && AdManager.listener != null) {
            AdManager.notifyInterstitialClosed();
        }
    }

    @Override
    public boolean isAdAvailable(String spot, String layoutIdProduct) {
        if (!Utility.isNetworkConnected()) {
            return false;
        }
        KeyValueDictionary d = new KeyValueDictionary();
        d.put("unity video ad spot", spot);
        caching = true;
        if (AppState.config.get("unity_key") == null) {
            Logger.log("unity_key not found");
            return false;
        }
        // The same key is checked for every spot, unlike UnityInterstitialAd's per-spot "unity_"
        // keys.
        if (AppState.config.get("unityVideo_video") == null) {
            Logger.log("unity video spot id not found");
            return false;
        }
        Logger.log("Unity video about to cache for " + layoutIdProduct);
        AdCacheRegistry.register(layoutIdProduct, this);
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Skips initialization when either Unity class already did it; on an
                    // exception, onFailed ends the wait below.
                    if (initialized || UnityInterstitialAd.isInitialized()) {
                        return;
                    }
                    UnityAds.initialize((Activity) AppState.activity, (String) AppState.config.get("unity_key"), AdCacheRegistry.getListener());
                    initialized = true;
                } catch (Exception e) {
                    onFailed();
                }
            }
        });
        // wait until the SDK is ready or loading has stopped
        while (caching) {
            // Polls every 500 ms with no time limit; the loop ends when the SDK reports ready or
            // when onLoaded, onFailed or loadAd clears caching.
            if (UnityAds.isReady()) {
                break;
            }
            Utility.sleep(500);
        }
        if (failed || !UnityAds.isReady()) {
            return false;
        }
        AppState.listeners.add(this);
        // Kept for showAd, which registers this instance under it again before showing.
        pendingPlacement = layoutIdProduct;
        return true;
    }

    @Override
    public void showAd() {
        // Every video spot registers under the same placement, so a later, cancelled instance may
        // hold it; the shown ad's own instance takes its callbacks back.
        AdCacheRegistry.register(pendingPlacement, this);
        UnityAds.show((Activity) AppState.activity);
    }

    public void notifyLoaded() {
        if (AdManager.listener != null) {
            AdManager.listener.onAdShown();
        }
    }

    @Override
    public void loadAd() {
        // Acts as a cancel: a thread waiting in isAdAvailable leaves its loop and returns false,
        // and finishAd later skips the closed notice.
        completed = true;
        caching = false;
        failed = true;
    }

    //events
    @Override
    public void onResume(Object ad) {
    }

    @Override
    public void onPause(Object ad) {
    }

    @Override
    public void onBackKey(Object ad) {
    }

    @Override
    public void onExit(Object ad) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    /**
     * Volatile because callbacks write it on other threads while isAdAvailable polls it.
     */
    public volatile boolean caching = false;
    private boolean failed = false;
    private boolean completed = false;
    private String pendingPlacement = null;

    public void onShown() {
        Logger.log("unity video ad shown");
        shown = true;
        notifyLoaded();
    }

    public void onClosed() {
        Logger.log("unity video ad closed");
        finishAd();
    }

    public void onFailed() {
        Logger.log("unity video ad failed to load");
        failed = true;
        caching = false;
    }

    public void onLoaded() {
        Logger.log("unity video ad loaded");
        caching = false;
        failed = false;
    }

    public void onVideoCompleted() {
        AdManager.rewardUser(this);
    }

    public void onVideoSkipped() {
        AdManager.skipVideo(this);
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Logger.log("onUnityAdsError(" + unityAdsError + "," + s + ")");
        onFailed();
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        Logger.log("onUnityAdsFinish(" + s + "," + finishState + ")");
        onClosed();
        // onClosed has already run, so AdManager hears the close before the reward or skip; any
        // other finish state gives neither.
        if (finishState == UnityAds.FinishState.COMPLETED) {
            onVideoCompleted();
        } else if (finishState == UnityAds.FinishState.SKIPPED) {
            onVideoSkipped();
        }
    }

    @Override
    public void onUnityAdsReady(String s) {
        Logger.log("onUnityAdsReady(" + s + ")");
        onLoaded();
    }

    @Override
    public void onUnityAdsStart(String s) {
        Logger.log("onUnityAdsStart(" + s + ")");
        onShown();
    }

    public static boolean isInitialized() {
        return initialized;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
