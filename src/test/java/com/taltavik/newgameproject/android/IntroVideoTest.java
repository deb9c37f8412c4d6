/*
 * Follows a new game from the level select into play. The tap starts level 1, which opens the
 * intro video activity, and GameHost brings it in front and advances its video by frame time. The
 * test checks the video's name, its skip button and that it is playing. It then checks that the
 * video ends on its own, the game resumes with no screen up, and the right key moves the player.
 */
package com.taltavik.newgameproject.android;

import static com.taltavik.newgameproject.levelselect.DeathScreenTest.levelSelect;
import static com.taltavik.newgameproject.levelselect.DeathScreenTest.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.riextensions.AppResources;
import com.taltavik.riextensions.ui.Video.CinematicVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A new game at level 1 opens the intro video in front of the game, and play goes on after it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class IntroVideoTest {

    @Test
    public void introVideoPlaysToItsEndThenPlayGoesOn() throws Exception {
        GameHost<AndroidLauncher> host = levelSelect();
        host.tap(550, 360);
        // Waits up to 60 s of real time, one frame at a time, for the video activity to come in
        // front.
        long deadline = System.currentTimeMillis() + 60_000;
        while (host.front == null && System.currentTimeMillis() < deadline) play(host, 1);

        CinematicVideoView.CinematicFullVideoView video = (CinematicVideoView.CinematicFullVideoView) host.front.get();
        assertEquals("beginning", video.getIntent().getStringExtra("videoName"));
        assertEquals(View.VISIBLE, video.findViewById(AppResources.AdViewIds.skip_btn).getVisibility());
        assertTrue(((VideoView) video.findViewById(AppResources.AdViewIds.cinematicFullVideoView)).isPlaying());
        // Each frame in front adds 16 ms, so 55 frames make 880 ms and 65 make 1040 ms; the video
        // has to end and close within that window.
        play(host, 55);
        assertTrue(host.front != null);
        play(host, 10);
        assertNull(host.front);

        PlayerCharacter player = GameScreenManager.game.scene;
        float x = player.position.x;
        // The key stays down and is never released; 30 frames must carry the player more than 40
        // units right.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(host, 30);
        assertTrue("walked " + (player.position.x - x), player.position.x - x > 40);
        assertNull(GameScreenManager.instance.currentScreen);
    }
}
