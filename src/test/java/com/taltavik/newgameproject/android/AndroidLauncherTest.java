/*
 * Boot tests of AndroidLauncher running inside GameHost. Preferences written before start decide
 * the first screen: the language screen on a first run, the start screen once a locale is saved.
 * The tests cover the dialog bridge, saving a chosen language, reaching play and moving with a
 * key, and resuming at a saved checkpoint. continueToPlay and play pace frames by real time,
 * because the game steps its update by the clock.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.controllers.Controllers;
import com.taltavik.barrenlab_prm.R;
import com.taltavik.platform.GameApplication;
import com.taltavik.riextensions.AppState;

import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.levelselect.LanguageScreen;
import com.taltavik.newgameproject.levelselect.StartScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class AndroidLauncherTest {

    /**
     * Ten frames are enough for the launcher to choose and show its first screen.
     */
    static GameHost<AndroidLauncher> start() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        for (int i = 0; i < 10; i++) host.frame();
        return host;
    }

    @Test
    public void firstRunShowsLanguageScreen() {
        GameHost<AndroidLauncher> host = start();
        assertEquals(GameScreenManager.instance, GameManager.currentCanvas);
        assertTrue(GameScreenManager.instance.currentScreen instanceof LanguageScreen);
        // Booting also copies the package name into AppState.config and registers the game as a
        // controller listener.
        assertEquals(host.activity.getPackageName(), AppState.config.get("applicationPackage"));
        assertTrue(Controllers.getListeners().contains(GameApplication.instance, true));
    }

    @Test
    public void dialogButtonRunsItsCallbackOnTheGameThread() throws Exception {
        GameHost<AndroidLauncher> host = start();
        final boolean[] ran = new boolean[2];
        // Buttons and callbacks pair by index; each flag records which callback ran.
        GameApplication.instance.showDialogWithCallbacks(3, "Title", "Message", new String[]{"Yes", "No"},
                new Runnable[]{() -> ran[0] = true, () -> ran[1] = true});
        // Idling runs the UI-thread task that builds and shows the dialog.
        host.idle();
        ButtonDialog dialog = (ButtonDialog) ShadowDialog.getLatestDialog();
        assertEquals("Message", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        LinearLayout panel = dialog.findViewById(R.id.buttonPanel);
        // Child 1 of the panel is the second button, "No".
        assertEquals("No", ((Button) panel.getChildAt(1)).getText().toString());
        panel.getChildAt(1).performClick();
        // The callback runs only after a frame, on the game's side, so the flags are read after
        // host.frame and not right after the click.
        host.frame();
        assertTrue(ran[1]);
        assertFalse(ran[0]);
        // Closing is checked only after 300 ms of real time and a looper idle.
        Thread.sleep(300);
        host.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedLocaleShowsStartScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The file name is "com.taltavik." plus the app label with spaces as underscores; a label
        // "My Game" gives "com.taltavik.My_Game".
        String prefs = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        // commit writes synchronously, so the boot that follows reads the locale.
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString("locale", "FRENCH").commit();
        start();
        assertTrue(GameScreenManager.instance.currentScreen instanceof StartScreen);
    }

    @Test
    public void choosingALanguageSavesItAndShowsStartScreen() {
        GameHost<AndroidLauncher> host = start();
        // This spot on the language screen picks English, as the saved value asserted below shows.
        host.tap(640, 120);
        for (int i = 0; i < 5; i++) host.frame();
        assertTrue(GameScreenManager.instance.currentScreen instanceof StartScreen);
        Context app = RuntimeEnvironment.getApplication();
        String prefs = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        assertEquals("ENGLISH", app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("locale", null));
    }

    @Test
    public void firstRunReachesPlayAndTheRightKeyMovesThePlayer() throws Exception {
        GameHost<AndroidLauncher> host = start();
        host.tap(640, 120);
        // The start screen loads level 1 on its own thread, then waits for a touch to continue.
        continueToPlay(host);
        LevelManager level = GameScreenManager.game;
        assertNull(GameScreenManager.instance.currentScreen);
        assertEquals(1, level.levelIndex);
        // Thirty frames let the player settle before its position is recorded.
        play(host, 30);
        float x = level.scene.position.x, y = level.scene.position.y;
        // Right is held for about a second (60 frames). The player must move more than 100 units
        // right while staying within 5 vertically.
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        play(host, 60);
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(level.scene.position.x > x + 100);
        assertEquals(y, level.scene.position.y, 5);
    }

    @Test
    public void newStartResumesAtTheSavedCheckpointInItsChapter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String prefs = "com.taltavik." + app.getString(app.getApplicationInfo().labelRes).replace(" ", "_");
        // The locale skips the language screen; checkpoint 27 is both unlocked and chosen to play.
        app.getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().putString("locale", "ENGLISH")
                .putString("unlocked_checkpoints", "27").putString("checkpoint_to_play", "27").commit();
        GameHost<AndroidLauncher> host = start();
        continueToPlay(host);
        LevelManager level = GameScreenManager.game;
        assertEquals(27, level.levelIndex);
        // Checkpoint 27 lies in chapter index 7, and the player is placed at that checkpoint
        // object's x, give or take 5.
        assertEquals(7, level.currentIndex);
        assertEquals(level.currentMap.objectsById.get(27).position.x, level.scene.position.x, 5);
    }

    /**
     * Touches the start screen until play begins, after level 1's intro video: the level loads on
     * its own thread, and the screens may pass through none while they change.
     */
    static void continueToPlay(GameHost<?> host) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 90_000;
        // Play has not begun while there is no level, a screen is still up, or an activity (the
        // intro video) is in front.
        while ((GameScreenManager.game == null || GameScreenManager.instance.currentScreen != null
                || host.front != null) && System.currentTimeMillis() < deadline) {
            // Each pass taps and then plays 10 frames, so an activity in front also gets its frame
            // time.
            host.tap(640, 400);
            play(host, 10);
        }
    }

    /** Frames at 60 per second: the game steps its update by the clock, not by the frame. */
    static void play(GameHost<?> host, int frames) throws InterruptedException {
        for (int i = 0; i < frames; i++) {
            host.frame();
            // 17 ms per frame is about 60 frames per second of real time.
            Thread.sleep(17);
        }
    }
}
