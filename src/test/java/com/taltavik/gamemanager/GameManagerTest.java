/*
 * Runs GameManager against a recording canvas and an in-memory preferences object to check how
 * input is routed. Each Canvas callback that matters appends a line to calls, and the proxy keeps
 * preference strings in stored. setUp replaces the global application, the preferences and the
 * GameManager state, and tearDown puts them back after each test.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.PlatformPrefs;
import com.taltavik.platform.PlatformService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Input reaches the one active canvas (or the menu cursor), and early input becomes the stored UUID. */
@RunWith(RobolectricTestRunner.class)
public class GameManagerTest {
    /**
     * Canvas callbacks append here in order; the assertions compare its toString.
     */
    final List<String> calls = new ArrayList<>();
    /**
     * Backing store for the proxied Preferences; the UUID test reads its UUID entry from here.
     */
    final Map<String, String> stored = new HashMap<>();
    Preferences saved;
    GameApplication application;
    GameManager game;

    class Canvas extends GameCanvas {
        @Override public void update() { calls.add("update"); }
        @Override public void paint(PolygonSpriteBatch g, float alpha) { }
        @Override public void paintGUI(PolygonSpriteBatch g) { }
        @Override public void paint3D(ModelBatch g) { }
        @Override public void keyReleased(int key) { calls.add("up " + key); }
        @Override public boolean keyPressed(int key) { calls.add("down " + key); return true; }
        @Override public void pointerDragged(int id, int x, int y) { }
        @Override public void pointerReleased(int id, int x, int y) { calls.add("release " + id + " " + x + " " + y); }
        @Override public void pointerPressed(int id, int x, int y) { calls.add("press " + id + " " + x + " " + y); }
        @Override public void handleSwipe(int dx, int dy) { }
        @Override public void userSelectionReceived(int selection, int id) { }
        @Override public void onBackKey() { }
        @Override public void resume() { }
        @Override public void pause() { }
    }

    @Before
    public void setUp() {
        GdxNativesLoader.load();
        application = GameApplication.instance;
        new GameApplication(null);
        saved = PlatformPrefs.prefs;
        // Only getString, putString and remove act. getString returns the stored value, else the
        // given default, else an empty string; putString returns the proxy so calls can be
        // chained.
        PlatformPrefs.prefs = (Preferences) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Preferences.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getString": return stored.containsKey(args[0]) ? stored.get(args[0]) : args.length > 1 ? args[1] : "";
                        case "putString": stored.put((String) args[0], (String) args[1]); return proxy;
                        case "remove": stored.remove(args[0]); return null;
                        default: return null;
                    }
                });
        // Global state is reset before a fresh GameManager is made, and the recording canvas
        // becomes the current canvas for every test.
        PlatformService.resetState();
        GameManager.reset();
        game = new GameManager();
        GameManager.currentCanvas = new Canvas();
    }

    @After
    public void tearDown() {
        // Hiding the cursor and resetting GameManager keeps one test's static state from leaking
        // into the next.
        LevelSelectCursor.visible = false;
        GameManager.reset();
        PlatformPrefs.prefs = saved;
        GameApplication.instance = application;
    }

    @Test
    public void keysMoveTheVisibleCursorAndSpaceClicksWhereItIs() {
        // Marking the UUID as resolved keeps the first-touch handling tested below out of this
        // test.
        GameManager.uuidResolved = true;
        LevelSelectCursor.position = new Vector3(100, 200);
        LevelSelectCursor.visible = true;
        // With the cursor visible, key 117 leaves no canvas call, and key 173 becomes a pointer
        // press and release with id 173 at the cursor's (100, 200); once the cursor is hidden, key
        // 116 reaches the canvas as a key press.
        game.keyPressed(117);
        game.keyPressed(173);
        game.keyReleased(173);
        game.keyReleased(117);
        LevelSelectCursor.visible = false;
        game.keyPressed(116);
        assertEquals("[press 173 100 200, release 173 100 200, down 116]", calls.toString());
    }

    @Test
    public void firstTouchesAreHashedIntoTheStoredUuidOnce() {
        // Presses still reach the canvas while the UUID is unresolved; only on the third press is
        // a UUID stored, and it must match GameManager.uuid.
        game.pointerPressed(0, 640, 360);
        game.pointerPressed(0, 640, 360);
        assertEquals(null, stored.get("UUID"));
        game.pointerPressed(0, 640, 360);
        assertTrue(GameManager.uuidResolved);
        String uuid = stored.get("UUID");
        assertEquals(GameManager.uuid, uuid);
        String log = GameManager.keyLog;
        // Once the UUID is resolved, further presses leave both keyLog and the stored UUID
        // unchanged.
        game.pointerPressed(0, 1, 2);
        assertEquals(log, GameManager.keyLog);
        assertEquals(uuid, stored.get("UUID"));
        assertEquals("[press 0 640 360, press 0 640 360, press 0 640 360, press 0 1 2]", calls.toString());
    }
}
