package com.taltavik.controls;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.LevelSelectScreen;

import com.taltavik.newgameproject.levelselect.DeathScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In play, the Back key leaves the level for the level menu, with the area put back as it started. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameScreenManagerTest {

    @Test
    public void backInPlayShowsTheLevelMenu() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        LevelManager level = GameScreenManager.game;
        float spawnX = level.scene.position.x;
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(host, 60);
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(level.scene.position.x > spawnX + 100);
        host.key(KeyEvent.KEYCODE_BACK);
        play(host, 5);
        assertTrue(GameScreenManager.instance.currentScreen instanceof LevelSelectScreen);
        assertSame(GameScreenManager.instance.menuScreen, GameScreenManager.instance.currentScreen);
        assertEquals(spawnX, level.scene.position.x, 5);
    }
}
