package com.taltavik.b.d.snail;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The summoned snail crawls its whole segment chain along the ground the way the stick points. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SnailCrawlTest {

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
        float head = snail.body3.head.position.x, tail = snail.body3.tail.position.x;
        float y = snail.body3.head.position.y;

        hold(host, player, 1, 40);
        assertTrue("head forward " + (snail.body3.head.position.x - head), snail.body3.head.position.x - head > 40);
        assertTrue("tail forward " + (snail.body3.tail.position.x - tail), snail.body3.tail.position.x - tail > 40);
        assertEquals(y, snail.body3.head.position.y, 5);

        head = snail.body3.head.position.x;
        tail = snail.body3.tail.position.x;
        hold(host, player, -1, 40);
        assertTrue("head back " + (head - snail.body3.head.position.x), head - snail.body3.head.position.x > 40);
        assertTrue("tail back " + (tail - snail.body3.tail.position.x), tail - snail.body3.tail.position.x > 40);

        hold(host, player, 0, 10);
        head = snail.body3.head.position.x;
        play(host, 20);
        assertEquals(head, snail.body3.head.position.x, 2);
    }
}
