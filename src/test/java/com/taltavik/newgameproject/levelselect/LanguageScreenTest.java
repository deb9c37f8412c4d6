/*
 * From the level select, a tap on the language label opens introScreen, and a second tap picks
 * French, saves "FRENCH" under locale and returns to the level select. The @After hook puts
 * English back because the locale is static and would carry into later tests in the same JVM.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.localization.LocalizationManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.platform.PlatformPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Changing the language later, from the level select's language label. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LanguageScreenTest {

    @After
    public void backToEnglish() {
        LocalizationManager.setLocale(LocalizationManager.locale.english);
    }

    @Test
    public void laterChoiceSavesTheLocaleAndReturnsToTheLevelSelect() {
        GameHost<AndroidLauncher> host = DeathScreenTest.levelSelect();
        GameScreenManager screens = GameScreenManager.instance;
        host.tap(520, 100);
        assertSame(screens.introScreen, screens.currentScreen);
        // Unlike the first start, choosing here leads back to a LevelSelectScreen rather than on
        // into play.
        host.tap(640, 280);
        assertEquals("FRENCH", PlatformPrefs.getString("locale", null));
        assertEquals(LocalizationManager.locale.french, LocalizationManager.getLocale());
        assertTrue(screens.currentScreen instanceof LevelSelectScreen);
    }
}
