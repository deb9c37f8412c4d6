package com.taltavik.newgameproject.android;

import android.view.KeyEvent;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformPrefs;

import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the game with Robolectric as its host (see the README's start command). The script comes
 * from -Dplay, steps split by spaces: "wait:N" runs N frames, "tap:X,Y" taps at X,Y (1280x720),
 * "key:NAME" presses an Android key (BACK, SPACE, DPAD_LEFT...), "hold:NAME,N" holds it down for
 * N frames, "restart" closes the app and starts it anew (saved preferences kept). Frames run at 60
 * per second. Prints each change of canvas and screen and, while playing, the level, the chapter,
 * the saved checkpoint and the player's position (every 30 frames while it changes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayRunner {
    String shown = "", shownScreen = "";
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
                case "hold":
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + s[1]);
                    host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    for (int i = Integer.parseInt(s[2]); i > 0; i--) frame(host);
                    host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                case "restart":
                    host.controller.pause().stop().destroy();
                    host = new GameHost<>(AndroidLauncher.class);
                    report();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }

    /** One frame, paced to 60 per second as on a phone, so the game's loading threads keep up. */
    void frame(GameHost<?> host) {
        long start = System.nanoTime();
        host.frame();
        long left = 16_666_667L - (System.nanoTime() - start);
        if (left > 0) LockSupport.parkNanos(left);
        frames++;
        report();
    }

    void report() {
        GameScreenManager screens = GameScreenManager.instance;
        String screen = "canvas " + name(GameManager.currentCanvas) + ", screen "
                + (screens == null ? "-" : screens.currentScreen == null ? "none (playing)" : name(screens.currentScreen));
        String now = screen;
        LevelManager level = GameScreenManager.game;
        if (screens != null && screens.currentScreen == null && level != null && level.scene != null) {
            now += ", level " + level.levelIndex + ", chapter " + level.currentIndex + ", saved checkpoint "
                    + PlatformPrefs.getString("checkpoint_to_play", "-") + " of " + PlatformPrefs.getString("unlocked_checkpoints", "1")
                    + ", player at (" + Math.round(level.scene.position.x)
                    + ", " + Math.round(level.scene.position.y) + ")";
        }
        // A change of screen shows at once; a moving player every 30 frames.
        if (!screen.equals(shownScreen) || (frames % 30 == 0 && !now.equals(shown))) {
            System.out.println(now);
            shown = now;
        }
        shownScreen = screen;
    }

    static String name(Object o) {
        return o == null ? "none" : o.getClass().getSimpleName();
    }
}
