/*
 * Tests how the ad manager caches and disables interstitials, and supplies helpers that other test
 * classes reuse. host() fills the AppState statics the services read, freshPrefs() drops the
 * statically cached preferences, and download() runs the set-up calls in start-up order and then
 * waits for a spot's ad. Both tests depend on the one config key they pass to host().
 */
package com.taltavik.riextensions.admanager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.taltavik.gamemanager.ads.AdHelper;
import com.taltavik.riextensions.AppState;
import com.taltavik.riextensions.utilities.KeyValueDictionary;
import com.taltavik.riextensions.utilities.PrefsStorage;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void interstitialSpotIsCachedFromTheWaterfallAndNotShownOnceDisabled() throws Exception {
        host("admob_start");
        // Launch count 1 and a removed DisableAdsRIExtension flag ensure no earlier test's state
        // has interstitials switched off before the download.
        AppState.launchCount = 1;
        PrefsStorage.remove("DisableAdsRIExtension");

        assertTrue(download("start"));

        // Once interstitials are disabled, the cached ad is no longer shown.
        AdManager.disableInterstitialAds();
        // The ad event arrives after disabling, so the cached ad is not consumed and the spot
        // still reports itself downloaded.
        AdHelper.onAdEvent("start");
        assertTrue(AdManager.isDownloaded("start"));
    }

    /** The services cache their preferences statically: a test's own start needs its own. */
    public static void freshPrefs() throws Exception {
        // Reflection sets the static Utility.sharedPrefs to null, so the next preference access
        // binds again to the current application.
        java.lang.reflect.Field prefs = Utility.class.getDeclaredField("sharedPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** An activity as the services' host, with an ID table holding the given keys. */
    public static Activity host(String... ids) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        AppState.config = new KeyValueDictionary();
        // The values are empty; the services only check whether a key is present.
        for (String id : ids) AppState.config.put(id, "");
        // A new listener list, so registrations left by earlier tests are not carried over.
        AppState.listeners = new ArrayList<>();
        return activity;
    }

    /** Sets the ad manager up, as at start, and downloads the spot's ad; true once it is cached. */
    public static boolean download(String spot) throws InterruptedException {
        // The same order the app uses at start: setUp, configureAdSlots, init, then the download
        // request.
        AdManager.setUp();
        AdManager.configureAdSlots();
        AdManager.init();
        AdManager.downloadAd(spot);
        long end = System.currentTimeMillis() + 40000;
        // Idles the main looper every 50 ms for up to 40 seconds; the final check returns false if
        // the spot never cached in that time.
        while (!AdManager.isDownloaded(spot) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return AdManager.isDownloaded(spot);
    }

    @Test
    public void disabledInterstitialsStayDisabledAndAreNotDownloaded() throws Exception {
        host("admob_start");

        AdManager.setUp();
        AdManager.configureAdSlots();
        AdManager.disableInterstitialAds();
        // A second setUp re-reads the state, showing that the disabled flag survives a new set-up.
        AdManager.setUp();
        assertTrue(AdManager.isInterstitialDisabled());

        AdManager.init();
        AdManager.downloadAd("start");
        // The 1.5-second sleep and looper idle give any download the chance to start before the
        // spot is checked as neither downloading nor downloaded.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.isDownloading("start") || AdManager.isDownloaded("start"));
    }
}
