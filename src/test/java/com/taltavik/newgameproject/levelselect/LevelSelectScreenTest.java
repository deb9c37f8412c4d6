/*
 * Each test starts from a freshly booted game with the level select up (openMenu), taps a button
 * by its screen position and checks the prefs, screen or canvas it leads to. Tests that need
 * updates to run use the paced play(). The rest assert right after the tap.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltavik.barrenlab_prm.R;
import com.taltavik.controls.ControllerPanelScreen;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.HelpScreen;
import com.taltavik.platform.PlatformPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The level-select (pause) menu's buttons, opened as GameScreenManager opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LevelSelectScreenTest {

    GameHost<AndroidLauncher> host;
    GameScreenManager screens;

    @Before
    public void openMenu() {
        host = DeathScreenTest.levelSelect();
        screens = GameScreenManager.instance;
    }

    /** Frames at 60 per second, so the game's fixed-step updates run. */
    void play(int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            Thread.sleep(17);
            host.frame();
        }
    }

    @Test
    public void thumbnailFadesIntoTheSelectedLevel() throws Exception {
        host.tap(550, 360);
        // Right after the tap the fade is in state 0. The 160 paced frames are expected to cover
        // the fade and the load, leaving level 1 at checkpoint "1".
        assertEquals(0, screens.fadeEffect.getState());
        play(160);
        assertNull(screens.currentScreen);
        assertEquals(1, GameScreenManager.game.levelIndex);
        assertEquals("1", PlatformPrefs.getString("checkpoint_to_play", null));
        assertTrue(GameScreenManager.game.loaded);
    }

    @Test
    public void unlockedLaterLevelPlaysInItsChapterFromItsCheckpoint() throws Exception {
        // With checkpoints up to "10" unlocked, grid index 7 is level 8. It is expected to start
        // in chapter 2, with the player within 5 units of the x of map object 8.
        PlatformPrefs.putString("unlocked_checkpoints", "10");
        // The menu is made current again after the pref changes, and two frames run before the
        // tap.
        screens.setCurrentScreen(screens.menuScreen);
        ((LevelSelectScreen) screens.menuScreen).levelGrid.selectedIndex = 7;
        play(2);
        host.tap(550, 360);
        play(160);
        assertNull(screens.currentScreen);
        assertEquals(8, GameScreenManager.game.levelIndex);
        assertEquals(2, GameScreenManager.game.currentIndex);
        assertEquals(GameScreenManager.game.currentMap.objectsById.get(8).position.x, GameScreenManager.game.scene.position.x, 5);
    }

    @Test
    public void lockedLevelDoesNotStart() throws Exception {
        ((LevelSelectScreen) screens.menuScreen).levelGrid.selectedIndex = 4;
        play(2);
        host.tap(550, 360);
        play(10);
        assertEquals(3, screens.fadeEffect.getState());
        assertTrue(screens.currentScreen instanceof LevelSelectScreen);
    }

    @Test
    public void buyTextAsksTheStoreAndARefusalSaysSo() throws Exception {
        // The helper is reset and ads are unsuppressed before tapping the buy text. The main
        // looper is then polled up to 100 times, 50 ms apart (about 5 s), for a dialog.
        com.taltavik.riextensions.iap.util.IabHelper.reset();
        GameLauncher.adsSuppressed = false;
        host.tap(550, 610);
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Purchase Failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void soundButtonTogglesTheSavedSetting() {
        // Each tap flips the saved value, so the first gives "off" and the second "on".
        host.tap(80, 220);
        assertEquals("off", PlatformPrefs.getString("sound", null));
        host.tap(80, 220);
        assertEquals("on", PlatformPrefs.getString("sound", null));
    }

    @Test
    public void helpAndControllerButtonsSwitchTheCanvas() {
        host.tap(80, 360);
        assertTrue(GameManager.currentCanvas instanceof HelpScreen);
        // The game screen is switched back first so the second tap reaches the level select again.
        GameLauncher.switchScreen(GameLauncher.GAME_SCREEN);
        host.tap(80, 500);
        assertTrue(GameManager.currentCanvas instanceof ControllerPanelScreen);
    }

    @Test
    public void infoOpensTheOptionsMenuAndItsCloseComesBack() {
        host.tap(1200, 650);
        assertTrue(screens.currentScreen instanceof MenuScreen);
        // The same spot, (80,80), that resumes play from the level select here closes the options
        // menu.
        host.tap(80, 80);
        assertTrue(screens.currentScreen instanceof LevelSelectScreen);
    }

    @Test
    public void resumeLeavesTheMenu() {
        host.tap(80, 80);
        assertNull(screens.currentScreen);
    }

    @Test
    public void exitAsksFirstAndYesQuits() {
        host.tap(80, 640);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("DO YOU WANT TO EXIT THE LAB?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        ((LinearLayout) dialog.findViewById(R.id.buttonPanel)).getChildAt(0).performClick();
        host.frame();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.activity.isFinishing());
    }
}
