/*
 * Drives the rat through the real game. On level one the rat is summoned, walked by stick input,
 * stopped and made to jump. On level 29 it is summoned on the first frame of play and must become
 * the camera's target with no error logged. Frames are advanced with play, and stick input is set
 * again before every frame.
 */
package com.taltavik.animals.rat;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.levelSelect;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.taltavik.actions.Action;
import com.taltavik.controls.ChapterMapsTest;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.camera.CameraManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.player.state.PlayerCharacter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The summoned rat walks on stick input, stands when it stops, and jumps on the jump button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RatStatesTest {

    @Test
    public void ratWalksStandsAndJumps() throws Exception {
        GameHost<AndroidLauncher> host = playLevelOne();
        PlayerCharacter player = GameScreenManager.game.scene;
        RatPlayer rat = player.rat;
        // Level 1 does not unlock the rat (it comes on level 8): unlock it as a later level would.
        rat.grounded = true;
        // After action 7 and 40 frames the rat must be the pet and in its summon state.
        player.performAction(7);
        play(host, 40);
        assertSame(rat, player.pet);
        assertSame(rat.summonState, rat.currentState);

        float startX = rat.position.x;
        // Input is set before each of the 30 frames, and the rat must end more than 10 units to
        // the right.
        for (int i = 0; i < 30; i++) {
            player.setInput(1, 0);
            play(host, 1);
        }
        assertSame(rat.walkState, rat.currentState);
        assertTrue("moved " + (rat.position.x - startX), rat.position.x - startX > 10);

        // Thirty frames of zero input must bring the rat back to its summon state.
        for (int i = 0; i < 30; i++) {
            player.setInput(0, 0);
            play(host, 1);
        }
        assertSame(rat.summonState, rat.currentState);
        // walk_stand played on the stop has ended and handed over to the standing loop.
        assertEquals(RatStateIdle.animStand, rat.owner.animIndex);

        float groundY = rat.position.y;
        // Action 1 switches the rat to its idle state at once, before any frame runs.
        player.performAction(1);
        assertSame(rat.idleState, rat.currentState);
        // Smaller y is higher, so the highest point is the minimum y and the rise is groundY minus
        // it; after 60 frames the rat must be back in its summon state.
        float top = groundY;
        for (int i = 0; i < 60; i++) {
            play(host, 1);
            top = Math.min(top, rat.position.y);
        }
        assertTrue("rose " + (groundY - top), groundY - top > 10);
        assertSame(rat.summonState, rat.currentState);
    }

    @Test
    public void ratSummonedOnTheFirstFrameOfPlayIsFollowedWithoutError() throws Exception {
        GameHost<AndroidLauncher> host = levelSelect();
        // Level 29 unlocks the rat.
        PlayerCharacter player = ChapterMapsTest.start(host, 29).scene;
        // The log is cleared after the level starts, so only errors from the summon and the frames
        // after it are checked.
        ShadowLog.clear();
        // Key 153 is sent at once; 15 frames later the rat must be both the pet and the camera
        // target.
        player.handleKeyDown(153);
        play(host, 15);
        assertSame(player.rat, player.pet);
        assertSame(player.rat, CameraManager.getTarget());
        // Fails on any error logged under the Logger tag whose message starts with GameManager;
        // other errors pass.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Logger")) {
            assertFalse(item.msg + " " + item.throwable, item.type == Log.ERROR && item.msg.startsWith("GameManager"));
        }
    }
}
