package com.taltavik.newgameproject.android;

import android.view.KeyEvent;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.GameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the game with Robolectric as its host (see the README's start command). The script comes
 * from -Dplay, steps split by spaces: "wait:N" runs N frames, "tap:X,Y" taps at X,Y (1280x720),
 * "key:NAME" presses an Android key (BACK, SPACE, DPAD_LEFT...). Prints each change of canvas and
 * screen and, while playing, the level and the player's position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayRunner {
    String shown = "";
    int frames;

    @Test
    public void play() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        for (String step : System.getProperty("play", "wait:120").trim().split("\\s+")) {
            String[] s = step.split("[:,]");
            System.out.println("> " + step);
            switch (s[0]) {
                case "wait":
                    for (int i = Integer.parseInt(s[1]); i > 0; i--) frame(host);
                    break;
                case "tap":
                    host.tap(Integer.parseInt(s[1]), Integer.parseInt(s[2]));
                    report();
                    break;
                case "key":
                    host.key(KeyEvent.keyCodeFromString("KEYCODE_" + s[1]));
                    report();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }

    void frame(GameHost<?> host) {
        host.frame();
        frames++;
        report();
    }

    void report() {
        GameScreenManager screens = GameScreenManager.instance;
        String now = "canvas " + name(GameManager.currentCanvas) + ", screen "
                + (screens == null ? "-" : screens.currentScreen == null ? "none (playing)" : name(screens.currentScreen));
        LevelManager level = GameScreenManager.game;
        if (screens != null && screens.currentScreen == null && level != null && level.scene != null
                && frames % 30 == 0) {
            now += ", level " + level.levelIndex + ", player at (" + Math.round(level.scene.position.x)
                    + ", " + Math.round(level.scene.position.y) + ")";
        }
        if (!now.equals(shown)) System.out.println(now);
        shown = now;
    }

    static String name(Object o) {
        return o == null ? "none" : o.getClass().getSimpleName();
    }
}
