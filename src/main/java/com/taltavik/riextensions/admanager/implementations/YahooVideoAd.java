/*
 * Fetches and shows Flurry interstitial ads as an incentivized ad provider, and while an ad is
 * loaded it also takes app lifecycle events to start and end Flurry sessions. isAdAvailable blocks
 * its caller while the fetch runs on the UI thread, and the Flurry callbacks release it by
 * changing the shared waiting and adFailed flags. On success the provider adds itself to
 * AppState.listeners, and a close or a click removes it again. Display, completion and close
 * callbacks go on to AdManager, but close notices stop once loadAd has set suppressed. showAd
 * depends on a successful isAdAvailable, because it displays the fetched ad.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.IncentivizedAdProvider;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

/**
 * * This class handles integration with the FlurryAds.
 */
public class YahooVideoAd extends IncentivizedAdProvider implements LifecycleListener {

    /**
     * Rebuilt, together with interstitial, on each isAdAvailable call.
     */
    FlurryAdInterstitialListener listener;
    private FlurryAdInterstitial interstitial;
    /**
     * Only onFetched assigns this, and showAd displays it rather than interstitial.
     */
    private FlurryAdInterstitial fetchedAd;
    /**
     * Read by isAdAvailable once the wait ends. Errors and loadAd set it, and a fetch clears it.
     */
    private boolean adFailed;
    private boolean adDisplayed;
    /**
     * Once loadAd sets this, nothing in this class clears it.
     */
    private boolean suppressed;
    /**
     * Written by callbacks on the UI thread and read by the poll loop on the caller's thread, so
     * it is volatile to make each write visible to that loop.
     */
    private volatile boolean waiting;

    private static void log(String str) {
        Logger.log("<<YahooVideoAd>> " + str);
    }

    public static void init() {
        log("init()");
    }

    public void rewardUser() {
        AdManager.rewardUser(this);
    }

    @Override
    public boolean isAdAvailable(final String ad, final String space) {
        // Set before the runnable is posted, so the loop below cannot find it already false before
        // the fetch has started.
        waiting = true;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The space argument is used as the Flurry ad space name.
                    interstitial = new FlurryAdInterstitial((Context) AppState.activity, space);
                    listener = new FlurryAdInterstitialListener() {
                        @Override
                        public void onFetched(final FlurryAdInterstitial flurryAdInterstitial) {

                            log("Ad loaded = " + flurryAdInterstitial);
                            // fetchedAd is assigned before waiting is cleared, so the loader
                            // resumes only once fetchedAd holds this ad.
                            fetchedAd = flurryAdInterstitial;

                            onAdFetched();

                        }

                        @Override
                        public void onRendered(FlurryAdInterstitial flurryAdInterstitial) {
                            log("Ad Rendered = " + flurryAdInterstitial);

                        }

                        @Override
                        public void onDisplay(FlurryAdInterstitial flurryAdInterstitial) {
                            log("on Ad display");
                            onAdDisplayed();

                        }

                        @Override
                        public void onClose(FlurryAdInterstitial flurryAdInterstitial) {
                            log("Ad Closed = " + flurryAdInterstitial);
                            onAdClosed();
                        }

                        @Override
                        public void onAppExit(FlurryAdInterstitial flurryAdInterstitial) {
                            log("on app exit");

                        }

                        @Override
                        public void onClicked(FlurryAdInterstitial flurryAdInterstitial) {
                            onAdClicked();
                        }

                        @Override
                        public void onVideoCompleted(FlurryAdInterstitial flurryAdInterstitial) {
                            // A fully watched video rewards the user through
                            // AdManager.rewardUser(this).
                            log("reward user");
                            rewardUser();
                        }

                        @Override
                        public void onError(FlurryAdInterstitial flurryAdInterstitial, FlurryAdErrorType flurryAdErrorType, int i) {
                            log("Error occured = " + flurryAdErrorType + " and i = " + i);
                            onAdFailed();
                        }
                    };
                    interstitial.setListener(listener);
                    interstitial.fetchAd();
                } catch (Exception e) {
                    // Any exception while building or fetching counts as a failure, which also
                    // ends the caller's wait.
                    e.printStackTrace();
                    onAdFailed();
                }
            }
        });
        // Polls every 500 ms until a fetch, an error or loadAd() clears waiting. There is no
        // timeout.
        while (waiting) {
            Utility.sleep(500);
        }
        // For example, an onError callback sets adFailed, so this returns false and the provider
        // is not registered for lifecycle events.
        if (adFailed) {
            return false;
        }
        // Registered so that onStart, onStop and onExit reach Flurry while an ad is loaded.
        // onAdClosed removes it.
        AppState.listeners.add(this);
        return true;
    }

    @Override
    public void showAd() {
        // fetchedAd is set only by onFetched, so this relies on an earlier isAdAvailable having
        // returned true.
        fetchedAd.displayAd();
    }

    private void onAdFailed() {
        adFailed = true;
        waiting = false;
    }

    private void onAdClicked() {
        // A click is handled as a close, so AdManager is told the ad closed as soon as it is
        // clicked.
        log("ad clicked");
        onAdClosed();
    }


    private void onAdClosed() {
        adDisplayed = false;
        AppState.listeners.remove(this);
        // After loadAd(), a close still resets state but no longer notifies AdManager.
        if(!suppressed) {
            log("AdManager Listener : " + AdManager.listener);
            if (AdManager.listener != null) {

                AdManager.notifyInterstitialClosed();

            }
        }
    }

    private void onAdDisplayed() {
        adDisplayed = true;
        notifyListener();
    }

    private void onAdFetched() {
        waiting = false;
        // Cleared so that a failure from an earlier attempt does not make this check report no ad.
        adFailed = false;
    }


    public void notifyListener() {
        if (AdManager.listener != null) {
            AdManager.listener.onAdShown();
        }
    }

    @Override
    public void loadAd() {
        // Releases any caller still polling in isAdAvailable with a false result, and silences
        // later close notices.
        suppressed = true;
        waiting = false;
        adFailed = true;
    }

    @Override
    public void onStart() {
        // The session is keyed by the "flurry_key" entry of AppState.config.
        FlurryAgent.onStartSession((Context) AppState.activity, (String) AppState.config.get("flurry_key"));
    }

    @Override
    public void onPause(Object param) {

    }

    @Override
    public void onResume(Object param) {

    }

    @Override
    public void onBackKey(Object param) {

    }

    @Override
    public void onStop() {
        FlurryAgent.onEndSession((Context) AppState.activity);
    }

    @Override
    public void onExit(Object param) {
        // interstitial stays null until the first isAdAvailable call.
        if (interstitial != null) {
            interstitial.destroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object param) {

    }
}
