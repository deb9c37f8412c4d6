/*
 * Saves control scheme "1" before boot, plays into level 1 and checks that a HelpScreen shows
 * until a tap at the screen's centre clears it and the level's pendingTutorial flag.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The tutorial overlay of level 1 in the swipe scheme. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class HelpScreenTest {

    @Test
    public void levelOneInSwipeSchemeShowsTheTutorialUntilATouch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The file name comes from the app's label with spaces turned to underscores, so it
        // follows any label change; commit stores the scheme before the host starts.
        String prefs = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString("control_scheme", "1").commit();
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        GameScreenManager screens = GameScreenManager.instance;
        // Five paced frames after play starts; then the tap at (640,360), the middle of 1280 by
        // 720, must close the overlay.
        DeathScreenTest.play(host, 5);
        assertTrue(screens.currentScreen instanceof HelpScreen);
        host.tap(640, 360);
        DeathScreenTest.play(host, 5);
        assertNull(screens.currentScreen);
        assertFalse(GameScreenManager.game.pendingTutorial);
    }
}
