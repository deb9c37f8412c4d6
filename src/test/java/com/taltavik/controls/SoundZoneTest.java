/*
 * Drives the running first level through the Android host to check that a SoundZone added to the
 * live map starts its sound when the player walks in and releases it when the player walks out.
 * walkTo holds an arrow key and plays frames until the player crosses a target x, and other tests
 * reuse it.
 */
package com.taltavik.controls;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.platform.ObjectMap;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Walking into a sound zone loops its sound, walking out stops it, and play goes on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class SoundZoneTest {

    /** Holds the arrow key towards x until the player passes it (at most 10 s); returns the player's x. */
    public static float walkTo(GameHost<?> host, float x) throws InterruptedException {
        PlayerCharacter player = GameScreenManager.game.scene;
        // The direction is fixed once; the loop ends as soon as the player is no longer on the
        // starting side of x, so the returned x may overshoot the target.
        boolean right = x > player.position.x;
        int key = right ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        for (int i = 0; i < 600 && (player.position.x < x) == right; i++) play(host, 1);
        // Releasing the key and then playing one more frame lets the release take effect before x
        // is read.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        play(host, 1);
        return player.position.x;
    }

    @Test
    public void walkingThroughTheZoneLoopsItsSoundThenStopsIt() throws Exception {
        GameHost<AndroidLauncher> host = playLevelOne();
        PhysicsManager map = GameScreenManager.game.currentMap;
        ObjectMap<String, String> props = new ObjectMap<>();
        props.put("sound", "audio\\sound\\acid");
        // The bounds reach 100 to either side of x 700, so x 680 is inside the zone and x 900 is
        // past it.
        SoundZone zone = new SoundZone("hum", new float[]{700, 1000}, new float[]{-100, -300, 100, 300}, props, map);
        map.objects.add(zone);

        assertTrue(walkTo(host, 680) >= 680);
        // -999 is the id the zone's sound holds when nothing is looping, as the last assertion
        // shows.
        assertNotEquals(-999L, zone.sound.soundId);
        assertTrue(walkTo(host, 900) >= 900);
        assertFalse(zone.sound.playing);
        assertEquals(-999L, zone.sound.soundId);
    }
}
