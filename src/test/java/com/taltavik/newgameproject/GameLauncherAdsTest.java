/*
 * Tests how ad placements join the game flow. Each test starts from the level select with reset ad
 * preferences. It then sets GameScreenManager.game.levelIndex to choose which ad path applies, and
 * triggers an interstitial, a finished rewarded video or a player death. Afterwards it checks the
 * screen in front, the key cards, the ad cache and the sound volume. The state involved is static
 * (the current level, GameLauncher.adsSuppressed, the AdManager listener), so each test sets what
 * it relies on before acting.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taltavik.actions.Action;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.ads.AdHelper;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.admanager.AdManagerTest;
import com.taltavik.riextensions.admanager.implementations.UnityVideoAd;
import com.unity3d.ads.UnityAds;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ad placement after a death and the ad manager's callbacks, as the launcher joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameLauncherAdsTest {

    /**
     * Taken after the level select is up, so it is the manager instance that the game actually
     * runs.
     */
    GameScreenManager screens;

    @Before
    public void menuUp() throws Exception {
        // Preferences are reset before levelSelect boots the game, so the boot sees the reset
        // values rather than having them cleared under it.
        AdManagerTest.freshPrefs();
        DeathScreenTest.levelSelect();
        screens = GameScreenManager.instance;
    }

    @Test
    public void interstitialOnAnEarlyLevelJustResumesPlay() {
        // Level 3 counts as early here: the interstitial leaves no screen in front, and play
        // simply goes on.
        GameScreenManager.game.levelIndex = 3;
        GameLauncher.showInterstitial();
        assertNull(screens.currentScreen);
    }

    @Test
    public void rewardedAdGivesTheLevelsPlayerAKeyCard() throws Exception {
        // A level has to be playing so that scene holds the player who receives the reward.
        com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne();
        int before = GameScreenManager.game.scene.getKeyCards();
        // A fresh UnityVideoAd reports a completed default placement directly, with no ad shown,
        // so only the reward path runs.
        new UnityVideoAd().onUnityAdsFinish(UnityAds.DEFAULT_PLACEMENT, UnityAds.FinishState.COMPLETED);
        assertEquals(before + 1, GameScreenManager.game.scene.getKeyCards());
        assertNull(GameScreenManager.instance.currentScreen);
    }

    /**
     * Death at level 10 with the "middle" interstitial cached (loading a level from 9 on caches
     * it): none with ads suppressed; otherwise it is shown, closed, and play goes on with sound on.
     */
    @Test
    public void deathFromLevelTenShowsTheCachedInterstitialUnlessAdsAreSuppressed() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        // A one-element array, so the anonymous listener can count into a variable captured from
        // the method.
        final int[] shown = {0};
        // Replaces the listener; only onAdShown is overridden, so the test counts shows and
        // nothing else.
        AdManager.setListener(new GameLauncher() {
            @Override
            public void onAdShown() {
                shown[0]++;
            }
        });
        GameScreenManager.game.levelIndex = 10;
        AdHelper.onAdEvent("middle");
        // Waits up to 60 s of wall-clock time, 10 frames at a time, for the download; on timeout
        // the loop just ends and the next assertions fail.
        long end = System.currentTimeMillis() + 60_000;
        while (!AdManager.isDownloaded("middle") && System.currentTimeMillis() < end) DeathScreenTest.play(host, 10);

        GameLauncher.adsSuppressed = true;
        die(host);
        assertEquals(0, shown[0]);
        assertTrue(AdManager.isDownloaded("middle"));

        GameLauncher.adsSuppressed = false;
        // Sound is off going in, yet the last assertion expects a volume of 1 after the ad closes.
        GameLauncher.setSoundEnabled(false);
        // The respawn on level 1's checkpoint made it the current level again.
        GameScreenManager.game.levelIndex = 10;
        die(host);
        assertEquals(1, shown[0]);
        // Showing the ad uses up the cached copy.
        assertFalse(AdManager.isDownloaded("middle"));
        assertEquals(1f, GameLauncher.soundVolume, 0f);
    }

    /**
     * Kills the player through the same action path the game uses, then runs 130 frames for the
     * death and any ad. No screen may be left up afterwards, so a test can die again.
     */
    static void die(GameHost<?> host) throws Exception {
        PlayerCharacter player = GameScreenManager.game.scene;
        player.accepts(new Action(10, player, player, new JSONObject("{\"Player\":\"die\"}")));
        DeathScreenTest.play(host, 130);
        assertNull(GameScreenManager.instance.currentScreen);
    }
}
