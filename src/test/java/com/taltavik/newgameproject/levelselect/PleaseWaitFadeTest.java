/*
 * Drives one PleaseWaitFade by hand after a single host frame, counting update() calls between
 * state changes. From state 0 the 128th update gives state 1, and from state 2 the 128th gives 3
 * and clears waitVisible. At two alpha steps per update that makes 256 steps each way.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The game screen's fade: in to covered, then out to idle, two alpha steps per update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PleaseWaitFadeTest {

    @Test
    public void fadeCoversAfter128UpdatesAndClearsAfter128More() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.frame();
        PleaseWaitFade fade = GameScreenManager.instance.fadeEffect;
        // The state is set directly, so 127 updates still leave 0 and only one more flips it.
        fade.setState(0);
        fade.waitVisible = true;
        for (int i = 0; i < 127; i++) fade.update();
        assertEquals(0, fade.getState());
        fade.update();
        assertEquals(1, fade.getState());
        // Setting state 2 starts the fade out from covered without waiting on any screen change.
        fade.setState(2);
        for (int i = 0; i < 127; i++) fade.update();
        assertEquals(2, fade.getState());
        fade.update();
        assertEquals(3, fade.getState());
        assertFalse(fade.waitVisible);
    }
}
