/*
 * Checks that input reaching the launcher arrives at the current canvas translated. After ten boot
 * frames, a Recorder replaces GameManager.currentCanvas and logs each input call as text, and the
 * tests compare that log with expected strings. Keys and controller buttons map to the game's own
 * codes, and touches are scaled from the surface size to game coordinates. A long enough drag
 * becomes a swipe for its pointer, and Back goes to onBackKey.
 */
package com.taltavik.newgameproject.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.Controllers;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameCanvas;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.GameApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Keys, touches, swipes, controller buttons and Back as the launcher hands them to the canvas. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class GameApplicationInputTest {

    /**
     * Logs only input callbacks, as "down key", "press id x y" and the like; drawing and lifecycle
     * calls do nothing.
     */
    static class Recorder extends GameCanvas {
        final List<String> calls = new ArrayList<>();
        @Override public void update() { }
        @Override public void paint(PolygonSpriteBatch g, float alpha) { }
        @Override public void paintGUI(PolygonSpriteBatch g) { }
        @Override public void paint3D(ModelBatch g) { }
        @Override public void keyReleased(int key) { calls.add("up " + key); }
        @Override public boolean keyPressed(int key) { calls.add("down " + key); return true; }
        @Override public void pointerDragged(int id, int x, int y) { calls.add("drag " + id + " " + x + " " + y); }
        @Override public void pointerReleased(int id, int x, int y) { calls.add("release " + id + " " + x + " " + y); }
        @Override public void pointerPressed(int id, int x, int y) { calls.add("press " + id + " " + x + " " + y); }
        @Override public void handleSwipe(int dir, int pointer) { calls.add("swipe " + dir + " " + pointer); }
        @Override public void userSelectionReceived(int selection, int id) { }
        @Override public void onBackKey() { calls.add("back"); }
        @Override public void resume() { }
        @Override public void pause() { }
    }

    /**
     * The recorder is installed only after the boot frames, so the boot's own screen changes
     * cannot replace it.
     */
    static Recorder start(GameHost<AndroidLauncher> host) {
        for (int i = 0; i < 10; i++) host.frame();
        Recorder recorder = new Recorder();
        GameManager.currentCanvas = recorder;
        return recorder;
    }

    @Test
    public void keysBecomeGameKeyCodesAndBackReachesTheCanvas() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        Recorder canvas = start(host);
        host.key(KeyEvent.KEYCODE_A);
        host.key(KeyEvent.KEYCODE_DPAD_UP);
        host.key(KeyEvent.KEYCODE_SPACE);
        host.key(KeyEvent.KEYCODE_BACK);
        // Each host.key gives a down then up pair in the game's codes, while Back gives only
        // "back".
        assertEquals("[down 150, up 150, down 114, up 114, down 173, up 173, back]", canvas.calls.toString());
    }

    @Test
    public void touchIsScaledToTheGameScreen() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        Recorder canvas = start(host);
        // The surface becomes twice the 1280x720 game size, so a tap at (1280, 360) arrives
        // halved, at (640, 180), on pointer 0.
        GameApplication.instance.resize(2560, 1440);
        host.tap(1280, 360);
        // Only the first and last entries are checked, since other calls may be logged between
        // them.
        assertEquals("press 0 640 180", canvas.calls.get(0));
        assertEquals("release 0 640 180", canvas.calls.get(canvas.calls.size() - 1));
    }

    @Test
    public void upwardDragIsASwipeUpForThatPointer() throws Exception {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        Recorder canvas = start(host);
        // A 200-pixel drag upward, from y 500 to 300 with x fixed, must log swipe code 120 for
        // pointer 0.
        host.touch(MotionEvent.ACTION_DOWN, 900, 500);
        host.frame();
        Thread.sleep(5);
        host.touch(MotionEvent.ACTION_MOVE, 900, 300);
        host.frame();
        Thread.sleep(5);
        host.touch(MotionEvent.ACTION_UP, 900, 300);
        host.frame();
        assertTrue(canvas.calls.toString(), canvas.calls.contains("swipe 120 0"));
    }

    @Test
    public void shortDragIsNoSwipe() throws Exception {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        Recorder canvas = start(host);
        host.touch(MotionEvent.ACTION_DOWN, 900, 500);
        host.frame();
        Thread.sleep(5);
        // A 60-pixel sideways drag must log no swipe at all.
        host.touch(MotionEvent.ACTION_MOVE, 960, 500);
        host.frame();
        Thread.sleep(5);
        host.touch(MotionEvent.ACTION_UP, 960, 500);
        host.frame();
        assertTrue(canvas.calls.toString(), canvas.calls.stream().noneMatch(c -> c.startsWith("swipe")));
    }

    @Test
    public void controllerButtonsBecomeGameKeyCodes() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        Recorder canvas = start(host);
        // Every registered listener gets the buttons. Button 96 must map to code 157 down and up,
        // and button 42 must produce nothing.
        for (ControllerListener listener : Controllers.getListeners()) {
            listener.buttonDown(null, 96);
            listener.buttonUp(null, 96);
            listener.buttonDown(null, 42);
        }
        assertEquals("[down 157, up 157]", canvas.calls.toString());
    }
}
