/*
 * Plays level one through DeathScreenTest.playLevelOne, presses SPACE through the activity's key
 * dispatch and holds it for 90 frames while tracking the player. It then releases the key and lets
 * 30 more frames settle before checking that the jump state was entered, the player rose more than
 * 20 units and came back within 5 units of the floor, and the state is idle again.
 */
package com.taltavik.player.state;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** In play, SPACE jumps: the player leaves the floor and lands back on it, idle again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class JumpStateTest {

    @Test
    public void spaceJumpsAndThePlayerLandsOnTheFloor() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        PlayerCharacter player = GameScreenManager.game.scene;
        float floorY = player.position.y;
        assertSame(player.stateIdle, player.currentState);
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE));
        float highest = floorY;
        boolean jumped = false;
        for (int i = 0; i < 90; i++) {
            play(host, 1);
            // y grows downward here, so the smallest y is the highest point reached.
            highest = Math.min(highest, player.position.y);
            // The jump state can be left before the loop ends, so any frame in it counts.
            jumped |= player.currentState == player.stateJump;
        }
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SPACE));
        play(host, 30);
        assertTrue(jumped);
        // Rising more than 20 units means a smaller y than the floor by over 20.
        assertTrue(highest < floorY - 20);
        assertEquals(floorY, player.position.y, 5);
        assertSame(player.stateIdle, player.currentState);
    }
}
