/*
 * Caches and shows Chartboost interstitials per spot. A static delegate routes SDK callbacks to
 * the provider registered for each location. init resets the spot registry and, on the UI thread,
 * starts Chartboost with the configured key and signature, turns off auto-caching and installs the
 * delegate. isAdAvailable registers the static instance under the spot, asks Chartboost to cache
 * it, and polls until the delegate or loadAd clears loading. It then remembers the spot for
 * showAd. Lifecycle events are forwarded to the SDK, and display and dismiss callbacks become
 * AdManager shown and closed notices.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.LifecycleListener;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdProvider;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.Utility;

public class ChartboostInterstitial extends AdProvider implements LifecycleListener {
    /**
     * Each constructor call replaces it; isAdAvailable and the registry use this shared object,
     * not the one the method is called on.
     */
    private static ChartboostInterstitial instance;

    /**
     * Must run before isAdAvailable, because it creates the adRegistry that isAdAvailable writes
     * to.
     */
    public static void init() {
        log("Chartboost interstitial init()");
        adRegistry = new KeyValueDictionary();
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                log("instance before cache = " + instance);
                Chartboost.startWithAppId((Activity) AppState.activity,
                        (String) AppState.config.get("chartboostInterstitial_key"),
                        (String) AppState.config.get("chartboostInterstitial_signature"));
                Chartboost.onCreate((Activity) AppState.activity);
                Chartboost.onStart((Activity) AppState.activity);
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
                // With auto-caching off, ads are cached only through the cacheInterstitial call in
                // isAdAvailable.
                Chartboost.setAutoCacheAds(false);
                Chartboost.setDelegate(delegate);
            }
        });
    }

    /*******************************Delegate******************************/
    private static KeyValueDictionary adRegistry;
    private static String defaultSpot = "Default";

    /**
     * Static, so one delegate serves every spot; it finds the provider by looking up the location
     * in adRegistry.
     */
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didCacheInterstitial(String location) {
            // The location must already be in adRegistry; an unregistered location would make the
            // cast-and-call below fail on null.
            super.didCacheInterstitial(location);
            ((ChartboostInterstitial) adRegistry.get(location)).onAdLoaded();
            log("did cache intersitial");
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            super.didFailToLoadInterstitial(location, error);

            // Only these four errors end the wait; any other error leaves loading true until
            // loadAd cancels it.
            if (error.compareTo(CBError.CBImpressionError.INVALID_LOCATION) == 0
                    || error.compareTo(CBError.CBImpressionError.NO_AD_FOUND) == 0
                    || error.compareTo(CBError.CBImpressionError.ASSETS_DOWNLOAD_FAILURE) == 0
                    || error.compareTo(CBError.CBImpressionError.NETWORK_FAILURE) == 0) {
                ((ChartboostInterstitial) adRegistry.get(location)).onAdLoadFailed();
                log("did failed to load interstitials for spot= " + location + " error = " + error.toString());
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            super.didDismissInterstitial(location);
            // A registered location goes through onAdClosed, which respects cancelled; an unknown
            // one notifies AdManager directly.
            if (adRegistry != null && adRegistry.get(location) != null)
                ((ChartboostInterstitial) adRegistry.get(location)).onAdClosed();
            else
                AdManager.notifyInterstitialClosed();
            log("Did dismiss Interstitial for spot = " + location);
        }

        // Only dismissals drive the close path; this callback just logs.
        @Override
        public void didCloseInterstitial(String location) {
            super.didCloseInterstitial(location);
            log("Did close Interstitial for spot = " + location);
        }

        @Override
        public void didClickInterstitial(String location) {
            super.didClickInterstitial(location);
        }

        @Override
        public void didDisplayInterstitial(String location) {
            super.didDisplayInterstitial(location);
            // A registered location is reported as shown; an unknown one is reported as closed.
            if (adRegistry != null && adRegistry.get(location) != null)
                ((ChartboostInterstitial) adRegistry.get(location)).onAdShown();
            else
                AdManager.notifyInterstitialClosed();
            log("Did display interstitial for spot = " + location);
        }
    };//end delegate

    /*******************************Instance******************************/
    public ChartboostInterstitial() {
        // Keeping the latest object in the static field makes getInstance and the delegate use it
        // from now on.
        instance = this;
        log("instance set = " + instance);
    }

    private static void log(String msg) {
        Logger.log("<<ChartboostAd>> " + msg + " instance = " + instance);
    }

    /**
     * When instance is null, the new object's constructor stores itself, so later calls return
     * that same object.
     */
    public static ChartboostInterstitial getInstance() {
        return instance == null ? new ChartboostInterstitial() : instance;
    }

    /*******************************Instance Variables*************************/
    public boolean shown;
    /**
     * Set by loadAd and not cleared in this class, so every later dismissal skips the closed
     * notice.
     */
    public boolean cancelled;
    public boolean failed;

    /**
     * Set only after a successful cache and used by showAd, so showing before any success passes
     * null.
     */
    private String currentSpot = null;
    private volatile boolean loading = false;

    /*******************************Lifecycle*********************************/
    @Override
    public void onStart() {
        // Each lifecycle hook forwards to Chartboost using AppState.activity, not the activity
        // argument it receives.
        Chartboost.onStart((Activity) AppState.activity);
    }

    @Override
    public void onPause(Object activity) {
        Chartboost.onPause((Activity) AppState.activity);
    }

    @Override
    public void onResume(Object activity) {
        Chartboost.onResume((Activity) AppState.activity);
    }

    @Override
    public void onBackKey(Object activity) {
        Chartboost.onBackPressed();
    }

    @Override
    public void onStop() {
        Chartboost.onStop((Activity) AppState.activity);
    }

    @Override
    public void onExit(Object activity) {
        Chartboost.onDestroy((Activity) AppState.activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Object data) {
    }

    /*******************************Special Implementations*******************/

    @Override
    public boolean isAdAvailable(final String spot, String zoneId) {
        log("cacheAd(" + spot + ")");

        // Both config values are required because init passes them to startWithAppId.
        if (AppState.config.get("chartboostInterstitial_key") == null) {
            log("chartboost Interstitial_key not found");
            return false;
        }
        if (AppState.config.get("chartboostInterstitial_signature") == null) {
            log("chartboost Interstitial_signature not found");
            return false;
        }
        // Concatenating with "" turns a null spot into the key "null", matching the location the
        // SDK reports back.
        adRegistry.put("" + spot, instance);

        // cache ad
        loading = true;
        ((Activity) AppState.activity).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // An exception here is only printed; loading stays true, so the wait below
                    // lasts until loadAd cancels it.
                    Chartboost.cacheInterstitial(spot);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        while (loading) Utility.sleep(500);
        // failed is cleared only by a later successful cache, so it carries over between calls
        // until then.
        if (failed) {
            log("Chartboost failed to cache Ad");
            return false;
        }

        // Registers the shared instance, the same object the registry routes callbacks to.
        AppState.listeners.add(getInstance());
        currentSpot = spot;
        log("Chartboost ad cached");
        return true;
    }

    @Override
    public void showAd() {
        Chartboost.showInterstitial(currentSpot);
    }

    public void onAdShown() {
        Logger.log("Chartboost ad shown");

        shown = true;
        reportShown();
    }

    public void onAdClosed() {
        Logger.log("Chartboost ad closed");
        returnFromAd();
    }

    public void onAdLoadFailed() {
        Logger.log("Chartboost ad failed to load");
        failed = true;
        loading = false;
    }

    public void onAdLoaded() {
        Logger.log("Chartboost ad loaded");
        loading = false;
        failed = false;
    }

    public void reportShown() {
        log("adShown()");
        if (AdManager.listener != null) AdManager.listener.onAdShown();
    }

    /**
     * Reached from a dismissal; nothing is reported when cancelled is set or no listener exists.
     */
    public void returnFromAd() {
        log("returnFromAd()");

        if (!cancelled && AdManager.listener != null) {
            AdManager.notifyInterstitialClosed();
        }
    }

    @Override
    public void loadAd() {
        log("cancelAd()");
        // Clearing loading and setting failed together ends any wait in isAdAvailable as
        // unavailable.
        cancelled = true;
        loading = false;
        failed = true;
    }
}
