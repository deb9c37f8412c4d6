/*
 * Wraps the Unity Ads SDK as a blocking interstitial provider. isAdAvailable checks the network
 * and config keys and registers this instance with AdCacheRegistry under the spot. It initializes
 * the SDK once on the UI thread, shared with UnityVideoAd through the static initialized flags,
 * then polls until the SDK is ready or a callback ends the wait. SDK callbacks set caching and
 * failed and report start and finish to AdManager. loadAd acts as a cancel.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.admanager.implementations.adapters.AdCacheRegistry;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityInterstitialAd extends AdProvider implements LifecycleListener, IUnityAdsListener {

    private static boolean shown = false;
    private static boolean initialized = false;

    public static void init() {
        Logger.log("unity ad init");
        shown = false;
        initialized = false;
    }

    @Override
    public boolean isAdAvailable(String spot, String layoutIdProduct) {
        if (!Utility.isNetworkConnected()) {
            return false;
        }
        // Set before the config checks, so an early return below leaves it true until a callback
        // or loadAd clears it.
        caching = true;
        if (AppState.config.get("unity_key") == null) {
            Logger.log("unity_key not found");
            return false;
        }
        // The placement id is looked up as "unity_" plus the spot; for example, spot "menu" needs
        // the key "unity_menu".
        if (AppState.config.get("unity_" + spot) == null) {
            Logger.log("unity spot id not found");
            return false;
        }
        Logger.log("Unity about to cache " + spot);
        AdCacheRegistry.register(spot, this);

        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // Initialization by either Unity class is enough, since both pass the same
                    // registry listener. init() resets only this class's flag, so after it the
                    // next call initializes again unless UnityVideoAd's flag is set.
                    if (initialized || UnityVideoAd.isInitialized()) {
                        return;
                    }
                    UnityAds.initialize((Activity) AppState.activity, (String) AppState.config.get("unity_key"), AdCacheRegistry.getListener());
                    initialized = true;
                } catch (Exception e) {
                    onLoadFailed();
                }
            }
        });

        // wait until the SDK is ready or loading has stopped
        while (caching) {
            // Blocks the calling thread, checking every 500 ms: an SDK that becomes ready after
            // 1.2 s is seen at the check near 1.5 s. Otherwise only onLoaded, onLoadFailed or
            // loadAd end the loop.
            if (UnityAds.isReady()) {
                break;
            }
            Utility.sleep(500);
        }
        if (failed || !UnityAds.isReady()) {
            return false;
        }
        AppState.listeners.add(this);
        pendingPlacement = layoutIdProduct;
        return true;
    }

    public void finishAd() {
        AppState.listeners.remove(this);
        // loadAd sets closed, so a cancelled provider removes itself without telling AdManager
        // that the interstitial closed.
        if (!closed && AdManager.listener != null) {
            AdManager.notifyInterstitialClosed();
        }
    }

    @Override
    public void showAd() {
        UnityAds.show((Activity) AppState.activity);
    }

    public void notifyLoaded() {
        if (AdManager.listener != null) {
            AdManager.listener.onAdShown();
        }
    }

    @Override
    public synchronized void loadAd() {
        // Used as a cancel, not a load: it ends a pending isAdAvailable wait as a failure and
        // marks the ad closed, so finishAd sends no notice.
        closed = true;
        caching = false;
        failed = true;
    }

    private boolean closed = false;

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
     * Volatile because callbacks clear it on other threads while isAdAvailable polls it.
     */
    private volatile boolean caching = false;
    private boolean failed = false;
    private String pendingPlacement = null;

    private void onShown() {
        Logger.log("unity ad shown");
        shown = true;
        notifyLoaded();
    }

    private void onAdClosed() {
        Logger.log("unity ad closed");
        finishAd();
    }

    private void onLoadFailed() {
        Logger.log("unity ad failed to load");
        failed = true;
        caching = false;
    }

    private void onLoaded() {
        Logger.log("unity ad loaded");
        caching = false;
        failed = false;
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
        Logger.log("onUnityAdsError(" + unityAdsError + "," + s + ")");
        onLoadFailed();
        KeyValueDictionary d = new KeyValueDictionary();
        d.put("unity ad error", unityAdsError);
        d.put("unity ad error string", s);
    }

    @Override
    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
        onAdClosed();
    }

    @Override
    public void onUnityAdsReady(String s) {
        Logger.log("onUnityAdsReady(" + s + ")");
        onLoaded();
    }

    @Override
    public void onUnityAdsStart(String s) {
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
