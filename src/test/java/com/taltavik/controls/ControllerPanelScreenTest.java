/*
 * Plays level one, opens the control panel with two taps, switches the control scheme both ways
 * and closes the panel. Each choice is checked twice: in the saved control_scheme preference and
 * in the class of the screen manager's active controller.
 */
package com.taltavik.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.lab.LabOverlay;
import com.taltavik.lab.TouchControls;
import com.taltavik.newgameproject.GameLauncher;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.platform.PlatformPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The control-scheme panel, opened from the level menu while a level runs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class ControllerPanelScreenTest {

    @Test
    public void choosingSwipeSwitchesTheHudAndCloseReturnsToTheGame() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        GameScreenManager screens = GameScreenManager.instance;
        // Level one starts with TouchControls active, the same class that scheme 2 sets later.
        assertTrue(screens.activeController instanceof TouchControls);
        // A tap at the top right and then one at (80, 500) must leave the pause screen as the
        // current canvas.
        host.tap(1200, 50);
        host.tap(80, 500);
        ControllerPanelScreen panel = GameLauncher.pauseScreen;
        assertSame(panel, GameManager.currentCanvas);

        // Each tap hits the point the button area returns from getX and getY.
        host.tap((int) panel.dPadButtonArea.getX(), (int) panel.dPadButtonArea.getY());
        assertEquals("1", PlatformPrefs.getString("control_scheme", null));
        assertTrue(screens.activeController instanceof LabOverlay);

        host.tap((int) panel.swipeButtonArea.getX(), (int) panel.swipeButtonArea.getY());
        assertEquals("2", PlatformPrefs.getString("control_scheme", null));
        assertTrue(screens.activeController instanceof TouchControls);

        // A tap at (50, 50) closes the panel and gives the canvas back to the screen manager.
        host.tap(50, 50);
        assertSame(screens, GameManager.currentCanvas);
    }
}
