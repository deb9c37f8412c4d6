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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    @Test
    public void interstitialSpotIsCachedFromTheWaterfallAndNotShownOnceDisabled() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        AppState.config = new KeyValueDictionary();
        AppState.config.put("admob_start", "admob-unit");
        AppState.listeners = new ArrayList<>();
        AppState.launchCount = 1;
        PrefsStorage.remove("DisableAdsRIExtension");

        AdManager.setUp();
        AdManager.configureAdSlots();
        AdManager.init();
        AdManager.downloadAd("start");

        long end = System.currentTimeMillis() + 40000;
        while (!AdManager.isDownloaded("start") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(AdManager.isDownloaded("start"));

        // Once interstitials are disabled, the cached ad is no longer shown.
        AdManager.disableInterstitialAds();
        AdHelper.onAdEvent("start");
        assertTrue(AdManager.isDownloaded("start"));
    }

    @Test
    public void disabledInterstitialsStayDisabledAndAreNotDownloaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.activity = activity;
        AppState.context = activity;
        AppState.config = new KeyValueDictionary();
        AppState.config.put("admob_start", "admob-unit");
        AppState.listeners = new ArrayList<>();

        AdManager.setUp();
        AdManager.configureAdSlots();
        AdManager.disableInterstitialAds();
        AdManager.setUp();
        assertTrue(AdManager.isInterstitialDisabled());

        AdManager.init();
        AdManager.downloadAd("start");
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AdManager.isDownloading("start") || AdManager.isDownloaded("start"));
    }
}
