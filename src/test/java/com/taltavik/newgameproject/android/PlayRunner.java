/*
 * Drives the booted game from a step script in a Robolectric test and prints a log of only what
 * changes. play() first reads the ad reply and seed preferences from system properties, then
 * builds a GameHost and runs each step against it. Every paced frame, tap and key ends in
 * report(). report() builds the current dialog, screen and in-play lines and compares them with
 * the last printed strings kept in the shown fields. Restart replaces host, so report() always
 * reads the live one.
 */
package com.taltavik.newgameproject.android;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.riextensions.adserver.AdServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the game with Robolectric as its host (see the README's start command). The script comes
 * from -Dplay, steps split by spaces: "wait:N" runs N frames, "tap:X,Y" taps at X,Y (1280x720),
 * "key:NAME" presses an Android key (BACK, SPACE, DPAD_LEFT...), "hold:NAME,N" holds it down for
 * N frames, "restart" closes the app and starts it anew (saved preferences kept). Frames run at 60
 * per second. Prints each change of canvas and screen, an activity that comes in front of the game
 * and, while playing, the level, the chapter, the saved checkpoint and the player's position (every
 * 30 frames while it changes). -Dprefs holds saved progress to start from, as the game stores it:
 * "FILE:key=value,key=value", files split by spaces (FILE is a SharedPreferences name, e.g.
 * com.taltavik.Lab for the game's own prefs).
 * -DadReply names a JSON file: the ad server's stand-in answers the game's post with it. A dialog
 * that shows is printed with its texts; "press:LABEL" presses its button LABEL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayRunner {
    /**
     * The last printed strings. shown holds the full state line, shownScreen its screen part and
     * shownDialog the joined dialog texts. They start empty, so the first report always prints the
     * screen line, while "dialog closed" only appears after a dialog was shown.
     */
    String shown = "", shownScreen = "", shownDialog = "";
    /**
     * Counts frames across restarts, since it is never reset; report() prints player movement only
     * when this is a multiple of 30.
     */
    int frames;
    GameHost<AndroidLauncher> host;

    @Test
    public void play() throws Exception {
        // AdServer.start is given the reply file name and returns the value stored as adServerUrl;
        // this runs before the first GameHost is built.
        if (System.getProperty("adReply") != null) {
            System.setProperty("adServerUrl", AdServer.start(System.getProperty("adReply")));
        }
        // Trimming and splitting an empty property yields one empty string, which is skipped.
        // Example: "A:x=1,y=2 B:z=3" writes x and y into file A and z into file B, all as strings.
        // An entry with no ':' or a pair with no '=' throws ArrayIndexOutOfBoundsException.
        for (String file : System.getProperty("prefs", "").trim().split("\\s+")) {
            if (file.isEmpty()) continue;
            String[] f = file.split(":", 2);
            SharedPreferences.Editor prefs = RuntimeEnvironment.getApplication().getSharedPreferences(f[0], 0).edit();
            // The limit of 2 keeps later '=' in the value, so "k=a=b" stores "a=b"; a comma always
            // starts a new pair.
            for (String entry : f[1].split(",")) prefs.putString(entry.split("=", 2)[0], entry.split("=", 2)[1]);
            // commit writes synchronously, so the values are stored before the host is created.
            prefs.commit();
        }
        host = new GameHost<>(AndroidLauncher.class);
        // The default "wait:120" runs two seconds of frames. Splitting on ':' and ',' turns
        // "tap:100,200" into [tap, 100, 200] and "hold:BACK,30" into [hold, BACK, 30]; a step can
        // never hold a space.
        for (String step : System.getProperty("play", "wait:120").trim().split("\\s+")) {
            String[] s = step.split("[:,]");
            System.out.println("> " + step);
            switch (s[0]) {
                case "wait":
                    // Each frame reports by itself, so changes during a wait print as they happen.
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
                    // Down and up go straight to the activity with N paced frames between, so the
                    // key stays held for N frames; N of 0 sends both with no frame between them.
                    host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                    for (int i = Integer.parseInt(s[2]); i > 0; i--) frame(host);
                    host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                    break;
                case "press":
                    // The label is taken as step.substring(6), past "press:", so a label
                    // containing ':' or ',' stays whole. Every TextView, buttons included, whose
                    // text equals it exactly is clicked. A dialog must have been shown already,
                    // since getLatestDialog() may return null.
                    for (View view : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
                        if (view instanceof TextView && ((TextView) view).getText().toString().equals(step.substring(6))) view.performClick();
                    }
                    // One frame lets the game act on the click and reports the result.
                    frame(host);
                    break;
                case "restart":
                    // The old activity goes through pause, stop and destroy before a new host is
                    // built; nothing clears SharedPreferences between them.
                    host.controller.pause().stop().destroy();
                    host = new GameHost<>(AndroidLauncher.class);
                    report();
                    break;
                default:
                    // An unknown step name ends the run with an exception and fails the test.
                    throw new IllegalArgumentException("unknown step " + step);
            }
        }
    }

    /** One frame, paced to 60 per second as on a phone, so the game's loading threads keep up. */
    void frame(GameHost<?> host) {
        // 16_666_667 ns is one sixtieth of a second. A host frame taking 4 ms parks for about 12.7
        // ms, while one taking over 16.7 ms is not waited for and the lost time is not made up.
        long start = System.nanoTime();
        host.frame();
        long left = 16_666_667L - (System.nanoTime() - start);
        if (left > 0) LockSupport.parkNanos(left);
        // Counted before report(), so that call sees frames 30, 60 and so on when it checks for
        // movement.
        frames++;
        report();
    }

    void report() {
        // Only the latest dialog is read, and only while it is showing; its texts join in
        // view-tree order as "[a] [b] ".
        Dialog dialog = ShadowDialog.getLatestDialog();
        String texts = "";
        if (dialog != null && dialog.isShowing()) {
            for (View view : views(dialog.getWindow().getDecorView())) {
                if (view instanceof TextView) texts += "[" + ((TextView) view).getText() + "] ";
            }
        }
        // An empty string after a non-empty one prints "dialog closed"; the same texts twice print
        // nothing.
        if (!texts.equals(shownDialog)) System.out.println(texts.isEmpty() ? "dialog closed" : "dialog " + texts);
        shownDialog = texts;
        GameScreenManager screens = GameScreenManager.instance;
        // "-" means GameScreenManager.instance is null; a null currentScreen is reported as
        // playing.
        String screen = "canvas " + name(GameManager.currentCanvas) + ", screen "
                + (screens == null ? "-" : screens.currentScreen == null ? "none (playing)" : name(screens.currentScreen));
        // An activity in front replaces the whole screen line.
        if (host.front != null) screen = "activity " + name(host.front.get()) + " in front";
        String now = screen;
        LevelManager level = GameScreenManager.game;
        // Play details are added only when nothing is in front, no screen is up and a level with a
        // scene exists. Positions are rounded, so sub-unit drift does not count as a change.
        if (host.front == null && screens != null && screens.currentScreen == null && level != null && level.scene != null) {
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
        // shownScreen updates on every call but shown only when printed, so a position that
        // changed at frame 31 waits until frame 60.
        shownScreen = screen;
    }

    /**
     * Depth-first pre-order: the view itself, then each child's subtree in child order; a plain
     * View yields a one-item list.
     */
    static List<View> views(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return all;
    }

    /**
     * For an anonymous class getSimpleName() returns an empty string, so the log shows nothing
     * there.
     */
    static String name(Object o) {
        return o == null ? "none" : o.getClass().getSimpleName();
    }
}
