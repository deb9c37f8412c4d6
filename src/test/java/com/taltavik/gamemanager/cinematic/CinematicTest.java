/*
 * Writes a one-actor snippet file into a temporary map folder and points Gdx.files at real paths.
 * It registers a cinematic with the map's manager and loads all cinematics, then drives frames by
 * hand. Loading alone must not start playback. An activate action plays the snippet once to its
 * end, and a reversible cinematic asked for direction -1 plays back toward its start. Gdx.files is
 * global, so it is swapped in before each test and restored after it.
 */
package com.taltavik.gamemanager.cinematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.taltavik.actions.Action;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Proxy;

/** A CINEMATICNODE loads its snippet when the map starts, and an activate action plays it once, or backwards. */
@RunWith(RobolectricTestRunner.class)
public class CinematicTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    PhysicsManager map;
    Cinematic lift;
    /**
     * Named "box" so that the snippet's actor key "'box'" resolves to this object through
     * objectsByName.
     */
    Box box = new Box();
    Files files;

    static class Box extends GameObject {
        Box() {
            name = "box";
            layer = 3;
            position = new Vector3(0, 0, 0);
        }
        @Override public void update() { }
        @Override public void drawWithOffset(PolygonSpriteBatch spriteBatch, Vector3 offset) { }
    }

    @Before
    public void loadMap() throws Exception {
        // The snippet sits in a Snippets folder under the map root and is named after the
        // cinematic "lift".
        File snippets = folder.newFolder("Snippets");
        // Two LINEAR Location keys move the actor's x from 0 at time 0 to 100 at time 4.
        new FileHandle(new File(snippets, "lift.json")).writeString("{\"actors\":{\"'box'\":{"
                + "\"setup\":{\"rotation\":{\"z\":\"0\"},\"scale\":{\"x\":\"1\",\"y\":\"1\"}},"
                + "\"Location\":[{\"x\":\"0\",\"y\":\"0\",\"z\":\"0\",\"time\":\"0\",\"interpolation\":\"LINEAR\"},"
                + "{\"x\":\"100\",\"y\":\"0\",\"z\":\"0\",\"time\":\"4\",\"interpolation\":\"LINEAR\"}]}}}", false);
        files = Gdx.files;
        // Every Files call is answered with a FileHandle for the path in its first argument, so
        // the loader reads straight from the temporary folder.
        Gdx.files = (Files) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> new FileHandle(new File((String) args[0])));
        Box2D.init();
        map = new PhysicsManager(folder.getRoot().getPath(), "test.map");
        map.objectsByName = new ObjectMap<>();
        map.objectsByName.put("box", box);
        map.cinematicManager = new CinematicManager();
    }

    /**
     * Registering has to come before loadAll, or the snippet for "lift" is never loaded.
     */
    void register(ObjectMap<String, String> attributes) {
        lift = new Cinematic("lift", new float[]{0, 0}, new float[]{-10, -10, 10, 10}, attributes, map);
        map.cinematicManager.register(lift);
        map.cinematicManager.loadAll(map);
    }

    @After
    public void noFiles() {
        Gdx.files = files;
    }

    void frames(int n) {
        // Each updateAll call advances every registered cinematic by one frame.
        for (int i = 0; i < n; i++) map.cinematicManager.updateAll();
    }

    @Test
    public void activateActionPlaysTheSnippetOnceThenStops() throws Exception {
        register(new ObjectMap<String, String>());
        // Three frames with no action leave the box still, which shows that loading does not start
        // playback.
        frames(3);
        assertFalse(box.isAnimated);
        assertTrue(lift.accepts(new Action(0, lift, null, "{\"activate\":\"true\"}")));
        assertTrue(box.isAnimated);
        // Ten frames pass the last key at time 4, so the box ends at x 100 and is no longer
        // animated.
        frames(10);
        assertEquals(100f, box.position.x, 0f);
        assertFalse(box.isAnimated);
        box.position.x = 50;
        // After the end, moving the box by hand sticks: the snippet does not play again on its
        // own.
        frames(3);
        assertEquals(50f, box.position.x, 0f);
    }

    @Test
    public void reversibleCinematicPlaysBackOnDirectionMinusOne() throws Exception {
        ObjectMap<String, String> attributes = new ObjectMap<>();
        attributes.put("canBeReversed", "true");
        register(attributes);
        lift.accepts(new Action(0, lift, null, "{\"activate\":\"true\"}"));
        frames(10);
        assertFalse(box.isAnimated);
        assertTrue(box.position.x > 50);
        // Direction -1 plays the loaded track backwards from the end toward x 0.
        lift.accepts(new Action(0, lift, null, "{\"activate\":\"true\",\"direction\":-1}"));
        assertTrue(box.isAnimated);
        frames(10);
        assertTrue(box.position.x < 50);
        assertFalse(box.isAnimated);
    }
}
