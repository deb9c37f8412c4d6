/*
 * Opens the options menu from the level select and from play. It checks that the middle button
 * starts a VIEW intent for the studio page. It also checks that opening and closing the menu
 * during play logs no error whose message starts "GameManager->".
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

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
        // getNextStartedActivity returns null when nothing was started, so the next line would
        // then throw.
        Intent page = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/moreapps.php"));
    }

    @Test
    public void infoMenuOpensFromPlayAndClosesWithNoErrorLogged() throws Exception {
        GameHost<AndroidLauncher> host = DeathScreenTest.playLevelOne();
        GameScreenManager screens = GameScreenManager.instance;
        // The log is cleared after level 1 has loaded, so only errors from the menu round trip
        // count.
        ShadowLog.clear();
        // From play, (1200,50) opens the level select and (1200,650) its options; closing them
        // returns to menuScreen, not to play.
        host.tap(1200, 50);
        assertSame(screens.menuScreen, screens.currentScreen);
        host.tap(1200, 650);
        assertTrue(screens.currentScreen instanceof MenuScreen);
        DeathScreenTest.play(host, 30);
        host.tap(80, 80);
        assertSame(screens.menuScreen, screens.currentScreen);
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only ERROR items with the prefix are kept, each with its throwable, so a failure
            // shows the cause; comparing with an empty list prints them all.
            if (item.type == Log.ERROR && item.msg.startsWith("GameManager->")) errors.add(item.msg + ": " + item.throwable);
        }
        assertEquals(List.of(), errors);
    }
}
