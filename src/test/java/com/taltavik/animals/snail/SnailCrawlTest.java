/*
 * Plays level one with the snail and checks two things. First, its whole segment chain, head and
 * tail, crawls more than 40 units each way on held input and stays put without input. Second, the
 * player dropped on the shell rides along while the snail is controlled, then walks on its own
 * once released. The pet is toggled by performAction and by key presses, and each frame is
 * advanced with play.
 */
package com.taltavik.animals.snail;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.actions.Action;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.player.state.PlayerCharacter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The summoned snail crawls its whole segment chain along the ground the way the stick points; a
 * player standing on its shell rides it while the snail is controlled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SnailCrawlTest {

    /**
     * Sets the stick to (x, 0) before every one of the given frames, since input is set per frame.
     */
    static void hold(GameHost<?> host, PlayerCharacter player, float x, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            player.setInput(x, 0);
            play(host, 1);
        }
    }

    @Test
    public void snailCrawlsForwardAndBackOnInputAndStopsWithout() throws Exception {
        GameHost<AndroidLauncher> host = playLevelOne();
        PlayerCharacter player = GameScreenManager.game.scene;
        SnailPet snail = player.snail;
        // Level 1 does not unlock the snail (it comes from level 29 on): unlock it as a later level would.
        snail.grounded = true;
        player.performAction(11);
        play(host, 30);
        assertSame(snail, player.pet);
        // Head and tail are both tracked, so the test fails if only part of the chain moves.
        float head = snail.snailBody.head.position.x, tail = snail.snailBody.tail.position.x;
        float y = snail.snailBody.head.position.y;

        hold(host, player, 1, 40);
        assertTrue("head forward " + (snail.snailBody.head.position.x - head), snail.snailBody.head.position.x - head > 40);
        assertTrue("tail forward " + (snail.snailBody.tail.position.x - tail), snail.snailBody.tail.position.x - tail > 40);
        // The head's height must stay within 5 units, so the crawl follows the ground.
        assertEquals(y, snail.snailBody.head.position.y, 5);

        head = snail.snailBody.head.position.x;
        tail = snail.snailBody.tail.position.x;
        hold(host, player, -1, 40);
        assertTrue("head back " + (head - snail.snailBody.head.position.x), head - snail.snailBody.head.position.x > 40);
        assertTrue("tail back " + (tail - snail.snailBody.tail.position.x), tail - snail.snailBody.tail.position.x > 40);

        // Ten idle frames let the snail come to rest; it must then drift less than 2 units over 20
        // more frames.
        hold(host, player, 0, 10);
        head = snail.snailBody.head.position.x;
        play(host, 20);
        assertEquals(head, snail.snailBody.head.position.x, 2);
    }

    @Test
    public void playerOnTheShellRidesTheControlledSnailAndGetsOffOnRelease() throws Exception {
        GameHost<AndroidLauncher> host = playLevelOne();
        PlayerCharacter player = GameScreenManager.game.scene;
        SnailPet snail = player.snail;
        // Checkpoint 29 unlocks the snail, as a later level does.
        player.accepts(new Action(0, player, player, new JSONObject("{\"checkpoint\":29}")));
        // Key 171 toggles the pet here: the first press leaves none, the second makes the snail
        // the pet, and the third clears it again.
        player.handleKeyDown(158);
        play(host, 30);
        player.handleKeyDown(171);
        play(host, 10);
        assertNull(player.pet);
        // Dropped just above the shell, the player lands and stands on it.
        player.setPosition(snail.shellBody.getPosition().x * 100, snail.shellBody.getPosition().y * 100 - 100);
        play(host, 30);
        assertSame(snail.footFixture, player.grabFixture);

        player.handleKeyDown(171);
        assertSame(snail, player.pet);
        assertSame(player.stateClimb, player.getCurrentState());
        // While the player rides, the snail's skeleton has an attachment in slot joe; after
        // release the slot is empty.
        assertNotNull(snail.owner.skeleton.skeleton.findSlot("joe").getAttachment());
        float x = player.position.x, y = player.position.y;
        hold(host, player, 1, 40);
        assertSame(player.stateClimb, player.getCurrentState());
        // Over 40 frames the player must be carried more than 40 units right, with its height held
        // within 5 units and still in the climb state.
        assertTrue("carried " + (player.position.x - x), player.position.x - x > 40);
        assertEquals(y, player.position.y, 5);

        player.handleKeyDown(171);
        assertNull(player.pet);
        // Release puts the player back in its idle state, and it must then walk more than 20 units
        // on its own input.
        assertSame(player.stateIdle, player.getCurrentState());
        assertNull(snail.owner.skeleton.skeleton.findSlot("joe").getAttachment());
        x = player.position.x;
        hold(host, player, 1, 30);
        assertTrue("walks " + (player.position.x - x), player.position.x - x > 20);
    }
}
