/*
 * Checks that a reset_area action enqueued during play puts the player back on its respawn point,
 * idle and still the level's scene, with no screen open. The player walks right first, so a return
 * to the spawn can only come from the reset.
 */
package com.taltavik.controls;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.actions.Action;
import com.taltavik.actions.ActionManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A map's reset_area action resets the running area: the player is back at its respawn point, still in play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LevelManagerTest {

    @Test
    public void resetAreaActionPutsThePlayerBackAtTheRespawnPoint() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        LevelManager level = GameScreenManager.game;
        PlayerCharacter player = level.scene;
        float spawnX = player.position.x, spawnY = player.position.y;
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(host, 60);
        // The key is released and 60 more frames run, so the player has stopped before its
        // position is checked.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(host, 60);
        assertTrue(player.position.x > spawnX + 100);
        // The action goes through the queue the way a map would send it, and 30 frames are run for
        // it to be handled.
        ActionManager.enqueue(new Action(0, player, null, "{\"type\":\"reset_area\"}"));
        play(host, 30);
        assertNull(GameScreenManager.instance.currentScreen);
        assertSame(player, level.scene);
        assertSame(player.stateIdle, player.currentState);
        // Both axes must be within 5 units of where the player first stood.
        assertEquals(spawnX, player.position.x, 5);
        assertEquals(spawnY, player.position.y, 5);
    }
}
