/*
 * Tests the help pages and the credits in a booted game. Each test switches screens with
 * GameLauncher.switchScreen and then reads GameManager.currentCanvas to see which canvas is in
 * front. The credits test also checks that the locale is forced to English and then handed back.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.credits.CreditsMenu;
import com.taltavik.platform.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The help pages and the credits, run inside the booted game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameLauncherScreensTest {

    /**
     * Five frames run the game's create and first updates; no language has been chosen yet.
     */
    static GameHost<AndroidLauncher> boot() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        for (int i = 0; i < 5; i++) host.frame();
        return host;
    }

    @Test
    public void helpPagesTurnOnReleaseAndLeaveAfterTheLast() {
        GameHost<AndroidLauncher> host = boot();
        GameLauncher.switchScreen(GameLauncher.HELP_SCREEN);
        // The help screen becomes current only after a frame, so the assertion follows it.
        host.frame();
        assertTrue(GameManager.currentCanvas instanceof HelpScreen);

        // A tap presses and then releases, and pages turn on the release. Two taps still leave
        // help up; the third leaves it for gameScreen.
        host.tap(640, 360);
        host.tap(640, 360);
        assertTrue(GameManager.currentCanvas instanceof HelpScreen);
        host.tap(640, 360);
        assertSame(GameLauncher.gameScreen, GameManager.currentCanvas);
    }

    @Test
    public void creditsRunInEnglishAndGiveBackTheGamesLocale() {
        GameHost<AndroidLauncher> host = boot();
        // German is set first so the test can see the credits switch to English and then restore
        // German.
        LocalizationManager.setLocale(LocalizationManager.locale.german);
        GameLauncher.switchScreen(GameLauncher.CREDITS_SCREEN);
        assertTrue(GameManager.currentCanvas instanceof CreditsMenu);
        assertEquals(LocalizationManager.locale.english, LocalizationManager.getLocale());

        // Frames run updates by wall-clock time; the fixed-step updates are driven directly here.
        for (int i = 0; i < 20000 && GameManager.currentCanvas instanceof CreditsMenu; i++) {
            GameApplication.instance.gameManager.update();
            if (i % 50 == 0) host.frame();
        }

        assertSame(GameLauncher.gameScreen, GameManager.currentCanvas);
        assertEquals(LocalizationManager.locale.german, LocalizationManager.getLocale());
    }
}
