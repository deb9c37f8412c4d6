/*
 * Checks that a zone object added to level one's live map starts its track once the walking player
 * is inside it and stops it after he leaves. It also checks that stopping a track whose file
 * cannot load returns instead of blocking. Both tests drive the whole running game through the
 * shared level-select test helpers.
 */
package com.taltavik.gamemanager;

import static com.taltavik.controls.SoundZoneTest.walkTo;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.playLevelOne;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.platform.MusicTrack;
import com.taltavik.platform.ObjectMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A music zone's track plays while the player is inside and stops once he walks out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MusicZoneTest {

    @Test
    public void trackPlaysInsideTheZoneAndStopsOutside() throws Exception {
        GameHost<AndroidLauncher> host = playLevelOne();
        PhysicsManager map = GameScreenManager.game.currentMap;
        ObjectMap<String, String> props = new ObjectMap<>();
        props.put("music", "audio\\sound\\laserSwitch");
        // With the offsets taken from the position (1100, 1000), the zone spans x 600 to 1600, so
        // walking to 700 is inside and walking to 500 is outside.
        MusicZone zone = new MusicZone("music", new float[]{1100, 1000}, new float[]{-500, -400, 500, 400}, props, map);
        map.objects.add(zone);

        walkTo(host, 700);
        // The track loads on its own thread.
        for (int i = 0; i < 300 && !zone.music.isPlaying(); i++) play(host, 1);
        assertTrue(zone.music.isPlaying());
        walkTo(host, 500);
        // Two frames give the zone time to see that the player has left before the track is
        // checked.
        play(host, 2);
        assertFalse(zone.music.isPlaying());
    }

    @Test
    public void stopReturnsWhenTheTrackCannotLoad() throws Exception {
        playLevelOne();
        // The path names no real asset, so the background load has nothing to open.
        final MusicTrack track = new MusicTrack(1f, "audio/sound/noSuchTrack", -1);
        track.loadInBackground();
        Thread.sleep(500);
        // The stop call runs on a daemon thread so that, if it blocks, the join below times out
        // after 5 s and the JVM can still exit; the alive check then fails the test.
        Thread stopping = new Thread(track::stop);
        stopping.setDaemon(true);
        stopping.start();
        stopping.join(5000);
        assertFalse(stopping.isAlive());
    }
}
