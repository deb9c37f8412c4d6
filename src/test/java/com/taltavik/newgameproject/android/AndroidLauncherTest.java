package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.levelselect.LanguageScreen;
import com.taltavik.newgameproject.levelselect.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AndroidLauncherTest {

    static GameHost<AndroidLauncher> start() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        for (int i = 0; i < 10; i++) host.frame();
        return host;
    }

    @Test
    public void firstRunShowsLanguageScreen() {
        start();
        assertEquals(GameScreenManager.instance, GameManager.currentCanvas);
        assertTrue(GameScreenManager.instance.currentScreen instanceof LanguageScreen);
    }

    @Test
    public void savedLocaleShowsStartScreen() {
        Context app = RuntimeEnvironment.getApplication();
        String prefs = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString("locale", "FRENCH").commit();
        start();
        assertTrue(GameScreenManager.instance.currentScreen instanceof StartScreen);
    }

    @Test
    public void choosingALanguageSavesItAndShowsStartScreen() {
        GameHost<AndroidLauncher> host = start();
        host.tap(640, 120);
        for (int i = 0; i < 5; i++) host.frame();
        assertTrue(GameScreenManager.instance.currentScreen instanceof StartScreen);
        Context app = RuntimeEnvironment.getApplication();
        String prefs = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        assertEquals("ENGLISH", app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("locale", null));
    }
}
