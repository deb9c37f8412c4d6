/*
 * Shared helpers that boot the game in a GameHost and bring it to the level select or into level
 * 1, and that the other screen tests here call as statics. play() paces frames, levelSelect()
 * opens the menu, playLevelOne() taps and waits until the level runs with nothing in front, and
 * playMap() swaps Gdx.files first. The one test sends a "die" action and follows the death screen
 * out.
 */
package com.taltavik.newgameproject.levelselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.actions.Action;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.player.state.PlayerCharacter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;

/** A map's "die" action, as acid or a laser sends it, runs the death screen and back into play. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DeathScreenTest {

    /**
     * The 17 ms sleep before each frame is near 60 per second but ignores the frame's own time, so
     * it runs a little slower than PlayRunner.frame; zero frames does nothing.
     */
    public static void play(GameHost<?> host, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            Thread.sleep(17);
            host.frame();
        }
    }

    /** The booted game with the level select up. */
    public static GameHost<AndroidLauncher> levelSelect() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        // Five unpaced frames run before GameScreenManager.instance is read, and initGame() comes
        // before the menu screen is made current.
        for (int i = 0; i < 5; i++) host.frame();
        GameScreenManager screens = GameScreenManager.instance;
        screens.initGame();
        screens.setCurrentScreen(screens.menuScreen);
        host.frame();
        return host;
    }

    /** Level select, then a tap on the first level's thumbnail, and its intro video to the end. */
    public static GameHost<AndroidLauncher> playLevelOne() throws InterruptedException {
        return playLevelOne(levelSelect());
    }

    /** Plays level 1 with the files under dir (the map, its gameData) in place of the shipped maps/chapter1. */
    public static GameHost<AndroidLauncher> playMap(File dir) throws InterruptedException {
        GameHost<AndroidLauncher> host = levelSelect();
        Files shipped = Gdx.files;
        // Any internal() path under maps/chapter1/ becomes a FileHandle on dir plus that same
        // relative path, so "maps/chapter1/x" is read from dir/maps/chapter1/x. All other calls go
        // to the saved shipped instance, so dir must mirror that layout.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> method.getName().equals("internal") && ((String) args[0]).startsWith("maps/chapter1/")
                        ? new FileHandle(new File(dir, (String) args[0])) : method.invoke(shipped, args));
        return playLevelOne(host);
    }

    /** A tap on the first level's thumbnail in the level select, then play once it has loaded. */
    public static GameHost<AndroidLauncher> playLevelOne(GameHost<AndroidLauncher> host) throws InterruptedException {
        GameScreenManager screens = GameScreenManager.instance;
        host.tap(550, 360);
        // The level loads on its own thread: wait for play, however long the machine takes.
        long deadline = System.currentTimeMillis() + 60_000;
        do {
            play(host, 20);
        } while ((screens.currentScreen == screens.menuScreen || GameScreenManager.game == null
                || !GameScreenManager.game.loaded || host.front != null) && System.currentTimeMillis() < deadline);
        // The loading thread may mark the level loaded after the frame that looked: level 1's intro
        // video then opens on the level's first update, in these frames; wait it out too.
        do play(host, 20); while (host.front != null);
        return host;
    }

    @Test
    public void deathFadesOutAndPlayResumes() throws Exception {
        GameHost<AndroidLauncher> host = playLevelOne();
        GameScreenManager screens = GameScreenManager.instance;
        assertNull(screens.currentScreen);
        PlayerCharacter player = GameScreenManager.game.scene;
        // The player is both sender and target of the die action. Ten frames bring up the
        // DeathScreen, and 110 more see it fade out back into play on the same level.
        player.accepts(new Action(10, player, player, new JSONObject("{\"Player\":\"die\"}")));
        play(host, 10);
        assertTrue(screens.currentScreen instanceof DeathScreen);
        play(host, 110);
        assertNull(screens.currentScreen);
        assertEquals(1, GameScreenManager.game.levelIndex);
    }
}
