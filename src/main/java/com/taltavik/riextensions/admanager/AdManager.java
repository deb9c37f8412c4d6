/*
 * Caches and shows ads for named spots by trying ad networks in a configured order. setUp creates
 * the shared dictionaries, configureAdSlots fills default orders from AppState.config, and init
 * sets up the network implementations. init then replaces those orders, on a background thread,
 * with the ones in AppState.adOrders and sets initialized. downloadAd runs a waterfall per spot on
 * its own thread, bounds each network attempt by its timeout, gates it by a per-network cache
 * counter, and records the result in downloadStatus. showAd takes the cached provider and marks
 * its kind of ad as showing, which holds back further downloads of that kind until the matching
 * close notification.
 */
package com.taltavik.riextensions.admanager;

import android.content.Context;
import android.os.Bundle;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.chartboost.sdk.Chartboost;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.admanager.implementations.AdMobInterstitial;
import com.taltavik.riextensions.admanager.implementations.AdmobNativeAd;
import com.taltavik.riextensions.admanager.implementations.AdmobVideoAd;
import com.taltavik.riextensions.admanager.implementations.AppLovinInterstitial;
import com.taltavik.riextensions.admanager.implementations.AppLovinNative;
import com.taltavik.riextensions.admanager.implementations.AppLovinRewardedVideo;
import com.taltavik.riextensions.admanager.implementations.ChartboostInterstitial;
import com.taltavik.riextensions.admanager.implementations.ChartboostVideoAd;
import com.taltavik.riextensions.admanager.implementations.FacebookInterstitialAd;
import com.taltavik.riextensions.admanager.implementations.FacebookNativeAd;
import com.taltavik.riextensions.admanager.implementations.FacebookRewardedVideoAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideAd;
import com.taltavik.riextensions.admanager.implementations.ServerSideNativeAd;
import com.taltavik.riextensions.admanager.implementations.UnityInterstitialAd;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.taltavik.riextensions.admanager.implementations.YahooInterstitialAd;
import com.taltavik.riextensions.admanager.implementations.YahooNativeAd;
import com.taltavik.riextensions.admanager.implementations.YahooVideoAd;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.Logger;
import com.taltavik.riextensions.utilities.PrefsStorage;
import com.taltavik.riextensions.utilities.Utility;
import com.unity3d.ads.metadata.MetaData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is static and shared by the download threads it starts, so the app has one ad cache,
 * and one set of waterfall counters per spot order.
 */
public class AdManager {
    /**
     * Set through setListener; most callbacks here are skipped when it is null.
     */
    public static AdListener listener;
    /**
     * Set true by the init thread once ad orders are loaded or loading failed. Download threads
     * poll it each second before reading slot orders, and volatile makes the write visible to
     * them.
     */
    public static volatile boolean initialized;
    /**
     * Waterfall order for every spot starting with "video"; all such spots share this one array
     * and its counters.
     */
    private static CachedCount[] videoSlots;
    /**
     * Waterfall order for every spot starting with "nativeAd"; all such spots share this one array
     * and its counters.
     */
    private static CachedCount[] nativeSlots;
    /**
     * Per spot, holds an empty String while a download runs and the AdProvider once one is cached;
     * absence means neither. isDownloading and isDownloaded tell the two apart by type.
     */
    private static KeyValueDictionary downloadStatus;
    /**
     * Maps the network names used in slot orders to AdProvider classes that downloadByName
     * instantiates by reflection.
     */
    private static KeyValueDictionary implementationClasses;
    /**
     * Interstitial waterfall order per spot name, stored as a CachedCount array.
     */
    private static KeyValueDictionary slotConfigs;

    /**
     * Set to showing by showAd and back by notifyInterstitialClosed. downloadWithTimeout waits
     * while it is showing, so interstitial and video downloads pause during a show.
     */
    private static volatile AdStates interstitialState;
    /**
     * Set to showing by showAd for "nativeAd" spots and back by notifyNativeClosed; native
     * downloads wait while it is showing.
     */
    private static volatile AdStates nativeState;
    /**
     * Loaded from preferences in setUp and set by disableInterstitialAds. When true, downloadAd
     * and showAd refuse every spot not starting with "video".
     */
    private static boolean interstitialDisabled;

    /**
     * Read by initImplementations and registerAdNetworks during init, so setConsent changes which
     * Facebook classes are used only if it runs before init.
     */
    private static boolean hasConsent = true;
    /** Extras that every AdMob request carries: the non-personalised flag once consent is refused. */
    public static Bundle adMobExtras = new Bundle();


    /**
     * Package-level entry to loadAdOrders. It can block for about 15 seconds waiting for orders,
     * so callers keep it off the UI thread, as init does.
     */
    static void refreshAdOrders() {
        loadAdOrders();
    }

    /**
     * Requires setUp first, since registerAdNetworks writes into the implementationClasses that
     * setUp creates. Network setup runs on the caller's thread; only order loading moves to the
     * background.
     */
    public static void init() {
        try {
            AdManager.interstitialState = AdStates.notshowing;
            AdManager.nativeState = AdStates.notshowing;
            initImplementations();
            registerAdNetworks();
            new Thread() {
                public void run() {
                    try {
                        refreshAdOrders();
                        AdManager.initialized = true;
                    } catch (Exception e) {
                        // initialized is set even on failure, so download threads waiting on it
                        // stop polling and use whatever orders are already configured.
                        AdManager.initialized = true;
                        Logger.logException("AdManager->init->thread", e);
                        Utility.logError("AdManager->init->thread", e);
                    }
                }
            }.start();
        } catch (Exception e) {
            Logger.logException("AdManager->init", e);
            Utility.logError("AdManager->init", e);
        }
    }

    /**
     * Returns at once. The work runs on a new thread that waits for init and skips spots already
     * cached or in progress. It then runs a first waterfall that honours cache counters and, on no
     * fill, a second one that retries networks the counters skipped.
     */
    public static void downloadAd(final String spot) {

        // Spots starting with "video" stay allowed; native and interstitial spots are refused
        // while interstitials are disabled.
        if(!spot.startsWith("video") && interstitialDisabled) {
            Logger.log(" Interstitial Ads are disabled ");
            return;
        }

        new Thread() {
            public void run() {

                if (!initialized) {
                    Logger.log("Admanager:" + spot + ": (waiting for init to finish)");
                }

                // Polls once per second with no upper bound, so downloads requested before init
                // wait until initialized is set.
                while (!initialized) {

                    Utility.sleep(1000);
                }
                if (isDownloaded(spot)) {
                    Logger.log("Ad at spot "+spot+" is already downloaded, returning...");
                    return;
                }

                if (isDownloading(spot)) {
                    Logger.log("Ad at spot "+spot+" is already downloading, returning...");
                    return;
                }

                try {
                    // The empty String marks the spot as downloading, so repeat calls return at
                    // the check above until this download finishes.
                    downloadStatus.put(spot, "");
                    try {

                        AdProvider provider = null;

                        Logger.log("Admanager:" + spot + ": (starting download)");

                        // Routing is by prefix: "video" spots use videoSlots, "nativeAd" spots use
                        // nativeSlots, and any other spot uses its own entry in slotConfigs.
                        if (spot.startsWith("video")) {
                            Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Video)===============");
                            provider = cacheWaterfall(spot, videoSlots, true);
                            Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Video)===============");
                            if (provider==null) {
                                Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Video)===============");
                                Logger.log("<<NewAd>> No fill will ignore video ignore list and recache");
                                // The second pass (false) retries networks that the first pass
                                // skipped for exhausted counters, leaving out those it already
                                // tried and found unfilled.
                                provider = cacheWaterfall(spot, videoSlots, false);
                                Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Video)===============");
                            }

                        } else if (spot.startsWith("nativeAd")) {
                            Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(native)===============");
                            provider = cacheWaterfall(spot, nativeSlots, true);
                            Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(native)===============");
                            if (provider==null) {
                                Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(native)===============");
                                provider = cacheWaterfall(spot, nativeSlots, false);
                                Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(native)===============");
                            }

                        } else {
                            Logger.log("<<CachedCount>>=================Downloading via cache count waterfall(Interstitial)===============");
                            provider = cacheWaterfall(spot, (CachedCount[]) slotConfigs.get(spot), true);
                            Logger.log("<<CachedCount>>=================Downloading via cache count waterfall complete(Interstitial)===============");
                            if (provider==null) {
                                Logger.log("<<CachedCount>>=================Downloading without cache count waterfall(Interstitial)===============");
                                provider = cacheWaterfall(spot, (CachedCount[]) slotConfigs.get(spot), false);
                                Logger.log("<<CachedCount>>=================Downloading without cache count waterfall complete(Interstitial)===============");
                            }

                        }

                        // Replacing the marker with the provider makes isDownloaded true. On
                        // failure the marker is removed so that a later call can start again.
                        if (provider != null) {
                            downloadStatus.put(spot, provider);
                        } else {
                            downloadStatus.remove(spot);
                            listener.onAdRequested(spot);
                            Logger.log("Admanager:" + spot + ": (download failed!!!)");
                        }
                    } catch (Exception e) {
                        // Clears the downloading marker after an exception, so the spot is not
                        // left blocked as in progress.
                        if (downloadStatus.get(spot) != null) {
                            downloadStatus.remove(spot);
                        }
                        Logger.logException("AdManager->downloadAd->thread:" + spot, e);
                        Utility.logError("AdManager->downloadAd->thread:" + spot, e);
                    }
                } catch (Exception e) {
                    if (downloadStatus.get(spot) != null) {
                        downloadStatus.remove(spot);
                    }
                    Logger.logException("AdManager->downloadAd:" + spot, e);
                    Utility.logError("AdManager->downloadAd" + spot, e);
                }
            }
        }.start();
    }

    /**
     * Shows the ad cached for the spot through the provider that holds it, on the UI thread, and
     * frees the spot for the next download. The provider's listeners then report shown, closed
     * and rewarded. Like downloads, shows for spots other than video are refused once
     * interstitials are disabled.
     */
    public static void showAd(String spot) {
        if (!spot.startsWith("video") && interstitialDisabled) {
            Logger.log(" Interstitial Ads are disabled ");
            return;
        }
        if (!isDownloaded(spot)) {
            return;
        }
        // remove both takes the provider and frees the spot, so the next downloadAd for it can
        // start while this ad shows. That download then waits in downloadWithTimeout until the
        // show ends.
        final AdProvider provider = (AdProvider) downloadStatus.remove(spot);
        // Video and interstitial spots share interstitialState; only "nativeAd" spots use
        // nativeState.
        if (spot.startsWith("nativeAd")) {
            nativeState = AdStates.showing;
        } else {
            interstitialState = AdStates.showing;
        }
        Logger.log("Admanager:" + spot + ": (showing)");
        // The provider's showAd runs on the UI thread, while the state change above happens first,
        // on the calling thread.
        Utility.runOnUiThread(new Runnable() {
            public void run() {
                provider.showAd();
            }
        });
    }

    /**
     * Forwards to the listener if one is set, then builds a dictionary of launch count and network
     * class name; any exception while building it is only logged.
     */
    public static void rewardUser(AdProvider provider) {
        if (listener != null) {
            listener.onAdClicked();
        }
        try {
            KeyValueDictionary values = new KeyValueDictionary();
            values.put("launchCount", AppState.launchCount);
            values.put("NetworkName", provider.getClass().getSimpleName());

        } catch (Exception e) {
            Logger.log("Error rewardUser event");
        }
    }

    /**
     * Forwards to the listener if one is set and logs the provider's class name; exceptions in the
     * logging block are caught and logged.
     */
    public static void skipVideo(AdProvider provider) {
        if (listener != null) {
            listener.onAdRewarded();
        }
        try {
            Logger.log("Ad skipped" + provider.getClass().getSimpleName());
            KeyValueDictionary values = new KeyValueDictionary();
            values.put("NetworkName", AppState.launchCount);
            values.put("launchCount", provider.getClass().getSimpleName());

        } catch (Exception e) {
            Logger.log("Error skipVideo event");
        }
    }


    /**
     * True while downloadAd's empty-String marker is stored for the spot.
     */
    public static boolean isDownloading(String spot) {
        return (downloadStatus.get(spot) != null && downloadStatus.get(spot) instanceof String);
    }

    /**
     * True from the moment a provider is stored for the spot until showAd removes it.
     */
    public static boolean isDownloaded(String spot) {
        return (downloadStatus.get(spot) != null && downloadStatus.get(spot) instanceof AdProvider);
    }

    public static void setListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Must run before configureAdSlots, init and any download, since it creates the three
     * dictionaries they use. Calling it again discards cached ads, slot orders and registrations,
     * and clears initialized.
     */
    public static void setUp() {
        initialized = false;
        downloadStatus = new KeyValueDictionary();
        slotConfigs = new KeyValueDictionary();
        implementationClasses = new KeyValueDictionary();

        // The preference holds the string written by disableInterstitialAds; any value other than
        // "true" (case ignored) parses as false.
        interstitialDisabled = Boolean.parseBoolean(PrefsStorage.getString("DisableAdsRIExtension", "false"));

        if(interstitialDisabled) {
            Logger.log("InterstitialAds disabled");
        } else {
            Logger.log("InterstitialAds enabled");
        }

    }

    /**
     * Default orders, used until loadAdOrders replaces them. The CachedCount arguments are the
     * network name, the timeout in seconds, the value loadAdOrders reads as maxCacheCount, and the
     * ad unit id. A null id makes downloadByName skip that network.
     */
    public static void configureAdSlots() {
        slotConfigs.put("start", new CachedCount[]{new CachedCount("admob", 30, 1, (String)AppState.config.get("admob_start")), new CachedCount("unity", 30, 1, (String)AppState.config.get("unity_start")), new CachedCount("applovin", 30, 1, (String)AppState.config.get("applovin_start")), new CachedCount("yahoo", 30, 1, (String)AppState.config.get("yahoo_start")), new CachedCount("serverside", 60, 0, "NA")});
        slotConfigs.put("middle", new CachedCount[]{new CachedCount("admob", 30, 1, (String)AppState.config.get("admob_middle")), new CachedCount("unity", 30, 1, (String)AppState.config.get("unity_middle")), new CachedCount("applovin", 30, 1, (String)AppState.config.get("applovin_middle")), new CachedCount("yahoo", 30, 1, (String)AppState.config.get("yahoo_middle")), new CachedCount("serverside", 60, 0, "NA")});
        // The "end" spot tries only the server-side network, waiting for up to 300 seconds.
        slotConfigs.put("end", new CachedCount[]{new CachedCount("serverside", 300, 999, "NA")});
        videoSlots = new CachedCount[]{new CachedCount("unityVideo", 30, 1, (String)AppState.config.get("unityVideo_video")), new CachedCount("yahooVideo", 30, 1, (String)AppState.config.get("yahoo_video")), new CachedCount("applovinVideo", 30, 1, "applovin_video"), new CachedCount("admobVideo", 30, 1, (String)AppState.config.get("admobVideo_unitID"))};
        nativeSlots = new CachedCount[]{new CachedCount("yahooNativeAd", 30, 1, (String)AppState.config.get("yahoo_native_key")), new CachedCount("fbNativeAd", 30, 1, (String)AppState.config.get("facebook_NativeAd_key")), new CachedCount("admobNativeAd", 30, 0, (String)AppState.config.get("admob_nativeAd_key")), new CachedCount("serversideNativeAd", 60, 0, "NA")};
    }

    /**
     * Initialises each network's wrapper once; the Facebook ones are initialised only when consent
     * is held at this point.
     */
    private static void initImplementations() {
        ServerSideAd.init();
        AppLovinInterstitial.init();
        ChartboostInterstitial.init();
        AdMobInterstitial.init();
        YahooInterstitialAd.init();
        UnityInterstitialAd.init();
        if(hasConsent) {
            FacebookInterstitialAd.init();
        }

        ChartboostVideoAd.init();
        AdmobVideoAd.init();

        AppLovinNative.init();
        AdmobNativeAd.init();
        ServerSideNativeAd.init();
        YahooVideoAd.init();

        YahooNativeAd.init();

        UnityVideoAd.init();
        if(hasConsent) {
            FacebookNativeAd.init();
            FacebookRewardedVideoAd.init();
        }
    }

    /**
     * Passes the choice to the AppLovin and Chartboost SDKs every time. On refusal it also swaps
     * in AdMob extras carrying the non-personalised flag and commits Unity metadata with
     * gdpr.consent set to false.
     */
    public static void setConsent(boolean consent) {

        AppLovinPrivacySettings.setHasUserConsent(consent, (Context) AppState.context);
        Chartboost.restrictDataCollection((Context) AppState.context, consent);

        if(!consent) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adMobExtras = extras;

            MetaData metaData = new MetaData((Context) AppState.context);
            metaData.set("gdpr.consent", false);
            metaData.commit();
        }

        hasConsent = consent;
    }

    /**
     * Keys here must match the name fields in slot orders. A name with no entry, such as the
     * Facebook ones without consent, makes downloadByName log and return null, so the waterfall
     * moves on.
     */
    private static void registerAdNetworks() {

        if (hasConsent) {
            implementationClasses.put("facebook", FacebookInterstitialAd.class);
        } else {
            // Removal matters only if an earlier init registered the class.
            if (implementationClasses.containsKey("facebook")) {
                implementationClasses.remove("facebook");
            }
        }

        implementationClasses.put("unity", UnityInterstitialAd.class);
        implementationClasses.put("yahoo", YahooInterstitialAd.class);
        implementationClasses.put("admob", AdMobInterstitial.class);
        implementationClasses.put("applovin", AppLovinInterstitial.class);
        implementationClasses.put("chartboost", ChartboostInterstitial.class);
        implementationClasses.put("serverside", ServerSideAd.class);

        if (hasConsent) {
            implementationClasses.put("fbNativeAd", FacebookNativeAd.class);
        } else {
            if (implementationClasses.containsKey("fbNativeAd")) {
                implementationClasses.remove("fbNativeAd");
            }
        }


        implementationClasses.put("yahooNativeAd", YahooNativeAd.class);
        implementationClasses.put("admobNativeAd", AdmobNativeAd.class);
        implementationClasses.put("serversideNativeAd", ServerSideNativeAd.class);

        implementationClasses.put("appLovinNativeAd", AppLovinNative.class);

        if (hasConsent) {
            implementationClasses.put("facebookVideo", FacebookRewardedVideoAd.class);
        } else {
            if (implementationClasses.containsKey("facebookVideo")) {
                implementationClasses.remove("facebookVideo");
            }
        }

        implementationClasses.put("unityVideo", UnityVideoAd.class);
        implementationClasses.put("yahooVideo", YahooVideoAd.class);
        implementationClasses.put("admobVideo", AdmobVideoAd.class);
        implementationClasses.put("chartboostVideo", ChartboostVideoAd.class);
        implementationClasses.put("applovinVideo", AppLovinRewardedVideo.class);
    }

    /**
     * Waits up to 15 seconds, polling once a second, for AppState.adOrders. Each object in "ads"
     * replaces the order for its spot. When present, "videoAds" and "nativeAds" replace the shared
     * arrays entirely; otherwise the defaults stay. Numeric fields arrive as strings and are
     * parsed with Integer.parseInt.
     */
    private static void loadAdOrders() {


        Boolean finished = true;

        try {
            int limit = 15;
            // limit-- > 0 allows 15 sleeps: the test passes for the values 15 down to 1 and fails
            // at 0.
            while (AppState.adOrders == null && (limit--) > 0) {
                Utility.sleep(1000);
            }
            if (AppState.adOrders == null) {
                Logger.log("Failed to get ad orders from server");
            } else {
                JSONObject adOrders = AppState.adOrders;
                JSONArray ads = adOrders.getJSONArray("ads");
                // maxCacheCount and adUnitId carry over to later entries that omit them
                String adUnitId = null;
                // ad_slot and adUnitId are declared outside all loops, so their values also carry
                // across spots and into the video and native lists. For example, if the last "ads"
                // entry set maxCacheCount to 3, a first video entry without it also gets 3.
                int ad_slot = 999;
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject obj = ads.getJSONObject(i);
                    String spot = obj.getString("spot");
                    JSONArray ads_order = obj.getJSONArray("order");
                    CachedCount[] cachedAds = new CachedCount[ads_order.length()];
                    for (int j = 0; j < cachedAds.length; ++j) {
                        String adType = ads_order.getJSONObject(j).getString("name");
                        int ad_limit = Integer.parseInt(ads_order.getJSONObject(j).getString("timeout"));

                        if (ads_order.getJSONObject(j).has("maxCacheCount")) {
                            ad_slot = Integer.parseInt(ads_order.getJSONObject(j).getString("maxCacheCount"));
                        }
                        if (ads_order.getJSONObject(j).has("adUnitId")) {
                            adUnitId = ads_order.getJSONObject(j).getString("adUnitId");
                        }
                        if (ads_order.getJSONObject(j).has("resetCacheCountOnExit")) {
                            finished = Boolean.parseBoolean(ads_order.getJSONObject(j).getString("resetCacheCountOnExit"));
                        }
                        cachedAds[j] = new CachedCount(adType, ad_limit, ad_slot, adUnitId);

                    }
                    // put replaces only the spots named in the server list; other spots keep their
                    // default orders.
                    AdManager.slotConfigs.put(spot, cachedAds);
                }

                if (adOrders.has("videoAds")) {
                    JSONArray video_order = adOrders.getJSONArray("videoAds");
                    videoSlots = new CachedCount[video_order.length()];
                    for (int i = 0; i < videoSlots.length; ++i) {
                        int ad_limit = -1;
                        String adType = video_order.getJSONObject(i).getString("name");

                        ad_limit = Integer.parseInt(video_order.getJSONObject(i).getString("timeout"));
                        if (video_order.getJSONObject(i).has("maxCacheCount")) {
                            ad_slot = Integer.parseInt(video_order.getJSONObject(i).getString("maxCacheCount"));
                        }
                        if (video_order.getJSONObject(i).has("adUnitId")) {
                            adUnitId = video_order.getJSONObject(i).getString("adUnitId");
                        }

                        // The reset flag defaults to true for each video entry rather than
                        // carrying over from earlier entries.
                        finished = true;

                        if (video_order.getJSONObject(i).has("resetCacheCountOnExit")) {
                            finished = Boolean.parseBoolean(video_order.getJSONObject(i).getString("resetCacheCountOnExit"));
                        }

                        // Each video entry is finished with forPlacement, using an empty placement
                        // name and that entry's resetCacheCountOnExit value.
                        videoSlots[i] = new CachedCount(adType, ad_limit, ad_slot, adUnitId).forPlacement("", finished);


                    }
                }

                if (adOrders.has("nativeAds")) {

                    JSONArray native_order = adOrders.getJSONArray("nativeAds");
                    nativeSlots = new CachedCount[native_order.length()];
                    for (int i = 0; i < nativeSlots.length; ++i) {
                        int ad_limit = -1;
                        String adType = native_order.getJSONObject(i).getString("name");

                        ad_limit = Integer.parseInt(native_order.getJSONObject(i).getString("timeout"));
                        if (native_order.getJSONObject(i).has("maxCacheCount")) {
                            ad_slot = Integer.parseInt(native_order.getJSONObject(i).getString("maxCacheCount"));
                        }
                        if (native_order.getJSONObject(i).has("adUnitId")) {
                            adUnitId = native_order.getJSONObject(i).getString("adUnitId");
                        }

                        finished = true;

                        if (native_order.getJSONObject(i).has("resetCacheCountOnExit")) {
                            finished = Boolean.parseBoolean(native_order.getJSONObject(i).getString("resetCacheCountOnExit"));
                        }

                        // Built the same way as the video entries; native spots read nativeSlots
                        // through downloadAd.
                        nativeSlots[i] = new CachedCount(adType, ad_limit, ad_slot, adUnitId).forPlacement("", finished);


                    }
                }
            }

        } catch (Throwable t) {
            // A parse failure, such as a missing key or a non-numeric timeout, propagates to
            // init's thread. Spots stored before the failure keep their new orders.
            throw rethrow(t);
        }
    }

    /**
     * Tries the slots in order and returns the first provider that fills, or null. On the counted
     * pass each attempt spends one count, a slot whose count is 0 is ignored and skipped, and when
     * every slot is ignored all of them are reset. The uncounted pass retries ignored slots that
     * the counted pass did not mark unfilled. Example: a slot with count 1 is tried and drops to
     * 0; on the next download it is skipped on the first pass, then tried on the second.
     */
    private static AdProvider cacheWaterfall(String spot, CachedCount[] slots,boolean shouldUseCacheCount) {
        boolean flag2;
        AdProvider adProvider = null;
        // On the uncounted pass, if every slot is ignored it clears the unfilled marks and returns
        // null without trying any slot; an empty array also returns null here.
        if (!shouldUseCacheCount){
            flag2=true;
            for(int i3=0;i3<slots.length;i3++) {
                if(!slots[i3].isIgnored){
                    flag2=false;
                    break;
                }else{
                    flag2=true;
                }
            }
            if (flag2) {
                for (int j=0;j<slots.length;j++) {
                    slots[j].isUnfilled=false;
                }
                return adProvider;
            }
        } else {
            // The counted pass starts with fresh unfilled marks, so this round records only the
            // slots it tried without fill.
            for (int j=0;j<slots.length;j++) {
                slots[j].isUnfilled=false;
            }
        }
        int k=0;
        while (true){
            if(k>=slots.length){
                flag2=true;
                break;
            }else{
                if(!slots[k].isIgnored){
                    flag2=false;
                    break;
                }else{
                    k++;

                }
            }
        }
        // When every slot is ignored, or the array is empty, each count is restored from
        // mddleCount and the ignore flags are cleared, so the counted pass has slots to try again.
        // This happens only on the counted pass, since the other pass returns earlier in that
        // case.
        if(flag2) {
            for(int l=0;l<slots.length;l++) {
                slots[l].ignoreCount=slots[l].mddleCount;
                slots[l].resetIgnoreCount();
                slots[l].isIgnored=false;
                Logger.log("<<NewAd>> Resetting Default Cache count for "+slots[l].adType);
            }

        }

        for (int i2=0; i2<slots.length;i2++) {
            try{
                Logger.log("Ad caching"+ slots[i2].adType+" Spot "+spot);
                KeyValueDictionary e=new KeyValueDictionary();
                e.put("NetworkName",slots[i2].adType);
                e.put("spot", spot);
                e.put("LaunchCount", AppState.launchCount);
                AnalyticsManager.logLaunchEvent("RIE_AdCaching", e,false);
            }catch(Exception e2){
                Logger.log(slots[i2].adType+"caching event failed");
            }

            // A slot whose count has run out is marked ignored before the attempt decision, so the
            // count is checked on both passes.
            if(slots[i2].ignoreCount<=0) {
                Logger.log("<<NewAd>> Cache Counter is 0, setting isIgnored to true");
                slots[i2].isIgnored=true;
            }

            Logger.log("<<CachedCount>> Downloading ad for spot = "+spot+ " Ad = "+slots[i2].adType);
            AdProvider adprovider=null;

            // The counted pass skips ignored slots; the uncounted pass still reaches the branch
            // below for them.
            if(slots[i2].isIgnored && shouldUseCacheCount){
                Logger.log("<<CachedCount>> Ad ignored = "+slots[i2].adType+" for spot = "+spot);
            }else{
                if(slots[i2].isIgnored){
                    Logger.log("<<CachedCount>> Ad can be ignored but since no fill we will download this ad = "+slots[i2].adType);
                }

                if(shouldUseCacheCount){
                    adprovider=downloadWithTimeout(spot, slots[i2]);
                }else if(!slots[i2].isUnfilled){
                    adprovider=downloadWithTimeout(spot,slots[i2]);
                    Logger.log("<<CachedCount>> ShouldIgnoreisIgnored is false download Ad which were ignored "+slots[i2].adType);
                }

                // Timeouts also count as no fill, since downloadWithTimeout returns null for them.
                if(adprovider==null && shouldUseCacheCount) {
                    slots[i2].isUnfilled=true;
                    Logger.log("<<CachedCount>> No fill fo this ad setting isUnfilled as true for "+slots[i2].adType);
                }

            }
            Logger.log("<<NewAd>> Current Cache Counter for spot =  "+spot+" and ad  = "+slots[i2].adType+" = "+slots[i2].ignoreCount);
            Logger.log("<<Table>>| "+spot+"| "+slots[i2].adType+"| "+slots[i2].ignoreCount);
            // Every counted attempt spends one count whether or not it filled, and
            // saveInitialIgnoreCount is then called. For example, a count of 2 allows two counted
            // attempts; on the third download the slot is ignored.
            if(slots[i2].ignoreCount>0 && shouldUseCacheCount) {
                slots[i2].ignoreCount--;
                slots[i2].saveInitialIgnoreCount();
                Logger.log("<<NewAd>> Cache Counter After Decreasing for ad "+slots[i2].adType+" "+slots[i2].ignoreCount);
            }

            // The first fill ends the waterfall; later slots are not tried and keep their counts.
            if (adprovider != null) {
                adProvider=adprovider;

                try{
                    Logger.log("Ad loaded"+ slots[i2].adType+" spot "+spot);
                    KeyValueDictionary values=new KeyValueDictionary();
                    values.put("NetworkName",slots[i2].adType);
                    values.put("spot", spot);
                    values.put("LaunchCount", AppState.launchCount);
                    AnalyticsManager.logLaunchEvent("RIE_AdLoaded", values,false);
                }catch(Exception e){
                    Logger.log(slots[i2].adType+"loaded event failed");
                }
                break;
            }else if((shouldUseCacheCount && !slots[i2].isIgnored) || (!shouldUseCacheCount && !slots[i2].isUnfilled)){
                try{
                    Logger.log("Ad loading failed"+ slots[i2].adType+" spot "+spot);
                    KeyValueDictionary values=new KeyValueDictionary();
                    values.put("NetworkName",slots[i2].adType);
                    values.put("spot", spot);
                    values.put("LaunchCount", AppState.launchCount);

                }catch(Exception e){
                    Logger.log(slots[i2].adType+"loading event failed");
                }
            }

            // Checked after each slot, so an exiting app stops the waterfall and this call returns
            // null.
            if(AppState.exiting){
                Logger.log("App exited. Cancelling ad download for:"+spot);
                break;
            }
        }
        return adProvider;
    }

    /**
     * Waits while an ad of the same kind is showing, then runs downloadByName on a worker thread
     * and polls it once a second for at most timeOut seconds. A late result is dropped: the method
     * returns null even if the worker finishes afterwards. Example: a timeOut of 30 waits about 30
     * seconds at most; a timeOut of 0 or less skips the wait and returns null unless the worker is
     * already done.
     */
    private static AdProvider downloadWithTimeout(final String spot,final CachedCount cachedCount) {
        AdProvider result = null;
        // Spots containing "native" wait on nativeState; all others wait on interstitialState,
        // which showAd also sets for video.
        if (spot.contains("native"))
        {
            while (nativeState == AdManager.AdStates.showing)
            {
                Logger.log("This will have to wait since native ad is showing Currently !! " + spot);
                Utility.sleep(2000);
            }
            Logger.log("Will proceed to download since no native ad was showing " + spot);

        }
        else
        {
            while (interstitialState == AdManager.AdStates.showing)
            {
                Logger.log("This will have to wait since ad is showing Currently !! " + spot);
                Utility.sleep(2000);
            }
            Logger.log("Will proceed to download since no ad was showing " + spot);
        }

        // The worker stores the provider in the future as soon as it is created, before loading
        // finishes, and sets done when downloadByName returns.
        final AdFuture future = new AdFuture();
        new Thread(){
            public void run(){
                future.provider=downloadByName(spot, cachedCount, future);
                future.done=true;
            }
        }.start();
        for(int i=0;i<cachedCount.timeOut;i++){
            Utility.sleep(1000);
            // Also stops early when the app is exiting; the result is then null unless the worker
            // has finished.
            if(future.done||AppState.exiting) {
                break;
            }
        }
        if(!future.done) {
            Logger.log("Time out:"+cachedCount.adType+":"+spot);
            // On timeout, if the worker had already created a provider, loadAd is called on that
            // instance, but it is still not returned.
            if(future.provider!=null) {
                future.provider.loadAd();
            }
        } else {
            result=future.provider;
        }
        return result;
    }

    /**
     * Runs on the worker thread. Returns null when the network name is not registered, when the
     * slot has no ad unit id, when the provider reports no ad, or when creating or loading throws;
     * otherwise returns the new provider.
     */
    private static AdProvider downloadByName(String spot, CachedCount cachedCount, AdFuture future) {
        Object cls = implementationClasses.get(cachedCount.adType);
        Object result=null;
        if (cls == null) {
            Logger.log("Ad implementation class not found for: " + cachedCount.adType);
        } else if (cachedCount.adUnitId == null) {
            try{
                Logger.log("Ad Unit ID missing"+ cachedCount.adType+" spot "+spot);
                KeyValueDictionary values=new KeyValueDictionary();
                values.put("NetworkName",cachedCount.adType);
                values.put("spot", spot);
                values.put("LaunchCount", AppState.launchCount);

            }catch(Exception e2){
                Logger.log(cachedCount.adType+"loading adUnitID missing event failed");
            }
        }
        else {
            try {
                // newInstance needs an accessible no-argument constructor in each registered
                // class.
                AdProvider ad = (AdProvider)((Class)cls).newInstance();
                // Published early so that downloadWithTimeout can reach the instance after a
                // timeout.
                future.provider = ad;
                Logger.log("Caching "+cachedCount.adType+" ad with spot = "+spot);

                Logger.log("Caching "+cachedCount.adType+" ad with ID = "+cachedCount.adUnitId);

                // isAdAvailable is called synchronously here, so its duration is what the timeout
                // bounds.
                if (ad.isAdAvailable(spot, cachedCount.adUnitId)) {
                    result = ad;
                    if (listener!=null) {
                        listener.onAdError(spot);
                    }
                    Logger.log("Ad loaded : " + cachedCount.adType + " : " + spot);
                }else{
                    Logger.log("Ad caching failed for:"+cachedCount.adType);
                }
            } catch (Throwable e) {
                // Throwable is caught, so errors inside a network's code end only this attempt.
                Logger.log("Ad caching failed with exception for:"+cachedCount.adType);
                Logger.logException("adManager->downloadbyName", e);
                result=null;
            }
        }
        return (AdProvider)result;
    }


    /**
     * Persists the flag, so setUp restores it on the next launch. Ads already cached stay in
     * downloadStatus, but showAd refuses non-video spots.
     */
    public static void disableInterstitialAds() {

        Logger.log(" Interstitial Ads disabled ");
        PrefsStorage.putString("DisableAdsRIExtension", "true");
        interstitialDisabled = true;
    }

    public static boolean isInterstitialDisabled() {
        return interstitialDisabled;
    }

    /**
     * When a listener is set, forwards the close and marks interstitials as not showing, which
     * releases downloads waiting in downloadWithTimeout.
     */
    public static void notifyInterstitialClosed() {
        if (listener!=null) {
            listener.onAdClosed();
            interstitialState = AdManager.AdStates.notshowing;
        }
    }

    /**
     * When a listener is set, notifies it and clears nativeState so that native downloads resume.
     */
    public  static  void  notifyNativeClosed()
    {
        if (listener!=null) {
            listener.onAdFailed();
            nativeState = AdManager.AdStates.notshowing;
        }
    }

    /**
     * Rethrows any Throwable without declaring it: T is inferred as RuntimeException at the call,
     * and the erased cast leaves the original object unchanged. The RuntimeException return type
     * only lets callers write throw rethrow(t); the method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Whether an ad of a given kind is on screen; it gates downloads of that kind.
     */
    public enum AdStates{
        showing,
        notshowing
    }


}
