/*
 * Checks that Back during play opens the level menu with the player held where it was, and that
 * resuming goes on from there. The player first walks right for 60 frames, so the pause point
 * differs from the spawn.
 */
package com.taltavik.controls;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;

import com.taltavik.newgameproject.levelselect.DeathScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In play, the Back key pauses on the level menu: the player stops where it is, and resume goes on from there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameScreenManagerTest {

    @Test
    public void backInPlayPausesOnTheLevelMenu() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        LevelManager level = GameScreenManager.game;
        float spawnX = level.scene.position.x;
        // The right key is pressed and never released, so the last check also needs the held key
        // not to move the player after resume.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(host, 60);
        assertTrue(level.scene.position.x > spawnX + 100);
        host.key(KeyEvent.KEYCODE_BACK);
        play(host, 5);
        assertSame(GameScreenManager.instance.menuScreen, GameScreenManager.instance.currentScreen);
        float pausedX = level.scene.position.x;
        assertTrue(pausedX > spawnX + 100);
        // A tap at (80, 80) resumes and leaves no current screen.
        host.tap(80, 80);
        assertNull(GameScreenManager.instance.currentScreen);
        play(host, 60);
        assertEquals(pausedX, level.scene.position.x, 20);
    }
}
