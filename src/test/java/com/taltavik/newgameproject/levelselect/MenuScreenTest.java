package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The options menu behind the level select's info button (its reduced form). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class MenuScreenTest {

    @Test
    public void moreGamesOpensTheStudioPage() {
        GameHost<AndroidLauncher> host = DeathScreenTest.levelSelect();
        GameScreenManager screens = GameScreenManager.instance;
        host.tap(1200, 650);
        assertTrue(screens.currentScreen instanceof MenuScreen);
        host.tap(640, 360);
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/moreapps.php"));
    }
}
