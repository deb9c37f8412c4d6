/*
 * Fetches and shows an interstitial through the Flurry SDK. isAdAvailable builds the ad and its
 * listener on the UI thread, starts the fetch and blocks the caller until the listener reports a
 * fetch or an error. The fetched object is kept for showAd. Rendering reports the ad as shown,
 * while a click or a close removes this provider from AppState.listeners and reports the
 * interstitial closed. The Flurry session starts and ends in onStart and onStop, and onExit
 * destroys the ad.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

public class YahooInterstitialAd extends AdProvider implements LifecycleListener {

    FlurryAdInterstitialListener listener;
    private FlurryAdInterstitial interstitialAd;
    /**
     * The instance handed to onFetched; showAd displays this one, so it is null until a fetch has
     * succeeded.
     */
    private FlurryAdInterstitial fetchedAd;
    /**
     * Volatile because UI-thread callbacks clear it while the caller's thread polls it.
     */
    private volatile boolean fetching;
    private boolean loadFailed;

    public static void init() {
        log("init Called");
    }

    private static void log(String s) {
        Logger.log("<<YahooAd>> " + s);
    }

    private boolean rewarded;
    private boolean destroyed;

    /**
     * adServer is ignored, and adSpaceId names the Flurry ad space. Returns false when onError, an
     * exception while building the ad, or loadAd has recorded a failure.
     */
    @Override
    public boolean isAdAvailable(String adServer, final String adSpaceId) {
        fetching = true;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {

                    interstitialAd = new FlurryAdInterstitial((Context) AppState.activity, adSpaceId);

                    listener = new FlurryAdInterstitialListener() {
                        @Override
                        public void onFetched(FlurryAdInterstitial flurryAdInterstitial) {
                            log("Ad loaded = " + flurryAdInterstitial);
                            fetchedAd = flurryAdInterstitial;
                            onAdFetched();
                        }

                        @Override
                        public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
                            log("Ad Rendered = " + flurryAdInterstitial);
                            onAdRendered();
                        }

                        @Override
                        public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
                            log("on Display");
                        }

                        @Override
                        public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
                            log("Ad Closed = " + flurryAdInterstitial);
                            onClosed();
                        }

                        @Override
                        public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
                        }

                        @Override
                        public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
                            onAdClicked();
                        }

                        @Override
                        public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {

                        }

                        @Override
                        public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
                            log("Error occured = " + flurryAdErrorType + " and i = " + i);
                            onFetchFailed();

                        }
                    };
                    interstitialAd.setListener(listener);

                    // The outcome arrives through the listener's onFetched or onError, which end
                    // the wait below.
                    interstitialAd.fetchAd();
                } catch (Exception e) {
                    e.printStackTrace();
                    onFetchFailed();
                }
            }
        });

        // wait until the fetch on the UI thread has finished
        while (fetching) {
            // The poll runs every 500 ms, and only onAdFetched, onFetchFailed or loadAd can end
            // it.
            Utility.sleep(500);
        }

        if (loadFailed) {
            return false;
        }
        AppState.listeners.add(this);
        return true;
    }

    @Override
    public void showAd() {
        fetchedAd.displayAd();
    }

    private void onFetchFailed() {
        loadFailed = true;
        fetching = false;
    }

    private void onAdFetched() {
        fetching = false;
        loadFailed = false;
    }

    /**
     * A click is handled like a close, so leaving the ad through it still reports the interstitial
     * closed.
     */
    private void onAdClicked() {
        log("Ad clicked");
        finishAd();
    }

    private void onClosed() {
        finishAd();
    }

    private void onAdRendered() {
        // Rendering, not fetching, is what AdManager hears as the ad being shown.
        rewarded = true;
        notifyLoaded();
    }

    public void notifyLoaded() {
        if (AdManager.listener != null) {
            AdManager.listener.onAdShown();
        }
    }

    public void finishAd() {
        AppState.listeners.remove(this);
        if (!destroyed && AdManager.listener != null) {
            AdManager.notifyInterstitialClosed();
        }
    }


    /**
     * Serves as a cancel: it ends a pending wait in isAdAvailable as a failure, and destroyed
     * stops finishAd from sending the closed notice.
     */
    @Override
    public void loadAd() {
        destroyed = true;

        fetching = false;
        loadFailed = true;
    }

    @Override
    public void onStart() {
        // The session key is the "flurry_key" config value.
        FlurryAgent.onStartSession((Context) AppState.activity, (String) AppState.config.get("flurry_key"));
    }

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
    public void onStop() {
        FlurryAgent.onEndSession((Context) AppState.activity);
    }

    @Override
    public void onExit(Object ad) {
        // Destroy ad previously fetched.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {

    }
}
