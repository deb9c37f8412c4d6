/*
 * Starts the cinematic video activity with the intent extras the game passes and checks how the
 * skip button behaves.
 */
package com.taltavik.riextensions.ui.Video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.taltavik.riextensions.AppResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The cinematic activity as AndroidPlatform.playVideo starts it. */
@RunWith(RobolectricTestRunner.class)
public class CinematicVideoViewTest {

    /**
     * The showButton extra decides whether the skip button is visible; videoName is fixed to
     * "beginning" for both tests.
     */
    static CinematicVideoView.CinematicFullVideoView play(boolean skip) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CinematicVideoView.CinematicFullVideoView.class);
        intent.putExtra("videoName", "beginning");
        intent.putExtra("showButton", skip);
        return Robolectric.buildActivity(CinematicVideoView.CinematicFullVideoView.class, intent).setup().get();
    }

    @Test
    public void skipButtonEndsTheVideo() {
        CinematicVideoView.CinematicFullVideoView video = play(true);
        View skip = video.findViewById(AppResources.AdViewIds.skip_btn);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        // Pressing skip finishes the activity, which ends the video.
        assertTrue(video.isFinishing());
    }

    @Test
    public void unskippableVideoHidesTheButton() {
        View skip = play(false).findViewById(AppResources.AdViewIds.skip_btn);
        // Without showButton the button is INVISIBLE, so it still takes up its place in the
        // layout, rather than GONE.
        assertEquals(View.INVISIBLE, skip.getVisibility());
    }
}
