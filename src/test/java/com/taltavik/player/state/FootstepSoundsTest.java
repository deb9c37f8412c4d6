/*
 * Plays a real level built by LevelPropsTest.playMap from map strings written into a temporary
 * folder, and walks the player right one frame at a time. Each surface's sound set in
 * FootstepSounds keeps an index that stays -1 until a step on that surface has played. The tests
 * require concrete steps before the props and metal steps past them, and also count steps taken by
 * the rat.
 */
package com.taltavik.player.state;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelPropsTest;
import com.taltavik.newgameproject.android.GameHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The walk clips' step events play the steps of the surface underfoot, past the props of a level. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class FootstepSoundsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Walks right until the player is at x, for at most the given frames. */
    static void walk(GameHost<?> host, PlayerCharacter player, float x, int frames) throws InterruptedException {
        // Stops at whichever comes first, reaching x or using up the frames, and gives full right
        // input before every frame.
        for (int i = 0; i < frames && player.position.x < x; i++) {
            player.setInput(1, 0);
            play(host, 1);
        }
    }

    @Test
    public void stepsSoundPerSurfaceWhileWalking() throws Exception {
        // The folder rule supplies a fresh directory for the map and deletes it after the test.
        GameHost<?> host = LevelPropsTest.playMap(folder.getRoot(), LevelPropsTest.FLOORS + LevelPropsTest.PROPS);
        PlayerCharacter player = GameScreenManager.game.scene;
        FootstepSounds steps = player.surfaceSound;
        walk(host, player, 1200, 300);
        assertTrue("concrete steps " + steps.concreteSounds.index, steps.concreteSounds.index >= 1);
        // Before x 1200 only concrete has been walked on, so the metal index must still be -1.
        assertEquals(-1, steps.metalSounds.index);
        walk(host, player, 1500, 300);
        assertTrue("past the switches " + player.position.x, player.position.x >= 1500);
        assertTrue("metal steps " + steps.metalSounds.index, steps.metalSounds.index >= 1);
    }

    @Test
    public void theRatsWalkStepsOnThePlayersSurface() throws Exception {
        GameHost<?> host = LevelPropsTest.playMap(folder.getRoot(), LevelPropsTest.FLOORS);
        PlayerCharacter player = GameScreenManager.game.scene;
        // Level 1 does not unlock the rat: unlock it as a later level would, and summon it.
        player.rat.grounded = true;
        player.performAction(7);
        // Thirty frames let the summoned rat appear before walking starts.
        play(host, 30);
        // An unreachable target makes the walk run its full 60 frames.
        walk(host, player, Float.MAX_VALUE, 60);
        // The rat's walk is expected to sound on the player's own FootstepSounds.
        assertTrue("concrete steps " + player.surfaceSound.concreteSounds.index, player.surfaceSound.concreteSounds.index >= 1);
    }
}
