package com.taltavik.player.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.actions.Action2;
import com.taltavik.actions.ActionManager;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In play, a "die" action shows the death screen, which resets the area: the player is back at the respawn point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DieStateTest {

    static void play(GameHost<?> host, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            host.frame();
            Thread.sleep(17);
        }
    }

    /** First run: language, start screen, then level 1 in play, settled on the floor. */
    static LevelManager reachPlay(GameHost<?> host) throws InterruptedException {
        play(host, 10);
        host.tap(640, 120);
        long deadline = System.currentTimeMillis() + 90_000;
        while (GameScreenManager.instance.currentScreen != null && System.currentTimeMillis() < deadline) {
            host.tap(640, 400);
            play(host, 10);
        }
        play(host, 30);
        return GameScreenManager.game;
    }

    @Test
    public void deathScreenResetsTheAreaAtTheRespawnPoint() throws Exception {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        LevelManager level = reachPlay(host);
        PlayerCharacter player = level.scene;
        float spawnX = player.position.x, spawnY = player.position.y;
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(host, 60);
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(player.position.x > spawnX + 100);

        ActionManager.enqueue(new Action2(0, player, null, "{\"Player\":\"die\"}"));
        for (int i = 0; i < 60 && GameScreenManager.instance.currentScreen == null; i++) play(host, 1);
        assertTrue(GameScreenManager.instance.currentScreen instanceof DeathScreen);
        assertSame(GameScreenManager.instance.settingsScreen, GameScreenManager.instance.currentScreen);
        for (int i = 0; i < 600 && GameScreenManager.instance.currentScreen != null; i++) play(host, 1);
        assertNull(GameScreenManager.instance.currentScreen);
        play(host, 30);
        assertSame(player, level.scene);
        assertEquals(spawnX, player.position.x, 5);
        assertEquals(spawnY, player.position.y, 5);
    }
}
