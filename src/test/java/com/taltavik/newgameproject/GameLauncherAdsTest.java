package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.riextensions.admanager.AdManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Ad placement after a death and the ad manager's callbacks, as the launcher joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameLauncherAdsTest {

    GameScreenManager screens;

    @Before
    public void menuUp() {
        DeathScreenTest.levelSelect();
        screens = GameScreenManager.instance;
    }

    @Test
    public void interstitialOnAnEarlyLevelJustResumesPlay() {
        GameScreenManager.game.levelIndex = 3;
        GameLauncher.showInterstitial();
        assertNull(screens.currentScreen);
    }

    @Test
    public void rewardedAdGivesTheLevelsPlayerAKeyCard() throws Exception {
        com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne();
        int before = GameScreenManager.game.scene.getKeyCards();
        AdManager.rewardUser(new com.taltavik.riextensions.admanager.implementations.ServerSideAd());
        assertEquals(before + 1, GameScreenManager.game.scene.getKeyCards());
        assertNull(GameScreenManager.instance.currentScreen);
    }

    @Test
    public void closedAdResumesPlayWithSoundOn() {
        GameLauncher.setSoundEnabled(false);
        AdManager.notifyInterstitialClosed();
        assertNull(screens.currentScreen);
        assertEquals(1f, GameLauncher.soundVolume, 0f);
    }
}
