/*
 * Runs real gameplay on a copy of the chapter 1 map with extra map blocks appended, then presses
 * keys or taps and checks the player's state and the positions of the added objects. play builds
 * the copy in a temporary folder and starts it through DeathScreenTest.playMap. block and freeBody
 * write the text blocks the map file is made of, and frames, key and hold drive input on the
 * running host. A smaller y is higher up, as the climbing tests show.
 */
package com.taltavik.customprops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Level objects in play, each on the first map with one more block, driven by keys and taps. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LevelObjectsTest {
    static final String MAP = "maps/chapter1/chapter_1.map";
    /** The boxes' art, which a map's own gameData would hold: a shipped image stands in for it. */
    static final String BOX_ART = "maps/chapter1/gameData/box.png";
    /**
     * The stateId values of the player's states that these tests compare against.
     */
    static final int IDLE = 1, JUMP = 4, HANG = 5, PUSH_PULL = 6, LADDER = 8;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    GameHost<AndroidLauncher> host;
    PlayerCharacter player;

    /** Plays level 1 with the blocks added to its map and the files (path, text pairs) readable. */
    void play(String blocks, String... files) throws Exception {
        // The map and the box art are written at the same relative paths inside the temporary
        // folder; the shipped map text is read in full and the blocks are appended after it.
        File dir = folder.getRoot();
        FileHandle assets = new FileHandle(new File("src/main/assets"));
        new FileHandle(new File(dir, MAP)).writeString(assets.child(MAP).readString() + blocks, false);
        assets.child("GUI/pause.png").copyTo(new FileHandle(new File(dir, BOX_ART)));
        // files must come in path, text pairs; an odd count makes files[i + 1] run past the end of
        // the array.
        for (int i = 0; i < files.length; i += 2) new FileHandle(new File(dir, files[i])).writeString(files[i + 1], false);
        // The level starts from the temporary folder, and only after that is the player read from
        // the running game.
        host = DeathScreenTest.playMap(dir);
        player = GameScreenManager.game.scene;
    }

    static String block(String... lines) {
        // Each block is framed by its own =====###===== and =====***===== marker lines, so blocks
        // can simply be concatenated.
        return "\n=====###=====\n" + String.join("\n", lines) + "\n=====***=====\n";
    }

    /** A free body with half size w by h whose shape lies 2 px inside its bounds, as drawn art does. */
    static String freeBody(String name, String position, int w, int h, String kind) {
        // For w 50 and h 50 the bounds are (-50, -50, 50, 50) and the vertices sit at ±48; kind is
        // written as kind=true, for example isBox=true.
        String x = String.valueOf(w - 2), y = String.valueOf(h - 2);
        return block("type:customProp", "name:" + name, "position:" + position,
                "bounds:(-" + w + ", -" + h + ", " + w + ", " + h + ")",
                "vertices:(-" + x + ", -" + y + "),(" + x + ", -" + y + "),(" + x + ", " + y + "),(-" + x + ", " + y + ")",
                "texture:box", "rotation:(0, 0, 0)", "scale:(1, 1, 1)",
                "attributes:entitySubType=freeBody;" + kind + "=true;type=dynamic;shape=polygon;friction=0.2;massData-mass=1");
    }

    GameObject object(String name) {
        return GameScreenManager.game.currentMap.objectsByName.get(name);
    }

    void frames(int n) throws InterruptedException {
        DeathScreenTest.play(host, n);
    }

    void key(int code, boolean down) {
        host.activity.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
    }

    void hold(int code, int frames) throws InterruptedException {
        key(code, true);
        frames(frames);
        key(code, false);
    }

    int state() {
        return player.getCurrentState().stateId;
    }

    @Test
    public void boxSmallerThanThePlayerIsPushedThenPulled() throws Exception {
        play(freeBody("box", "(700, 1150, 0)", 50, 50, "isBox"));
        GameObject box = object("box");
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        // 150 frames of walking right bring the player to the box at x 700, into PUSH_PULL, with
        // the box moved past x 800.
        frames(150);
        assertEquals(PUSH_PULL, state());
        key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        assertTrue("pushed to " + box.position.x, box.position.x > 800);
        // The 30 idle frames let the box settle before its position is taken as the start of the
        // pull.
        frames(30);
        float pushedTo = box.position.x;
        // B is tapped for two frames before left is held; the box must then end more than 50 to
        // the left of where it settled.
        hold(KeyEvent.KEYCODE_B, 2);
        hold(KeyEvent.KEYCODE_DPAD_LEFT, 100);
        assertEquals(PUSH_PULL, state());
        assertTrue("pulled from " + pushedTo + " to " + box.position.x, box.position.x < pushedTo - 50);
    }

    @Test
    public void trolleyIsPushed() throws Exception {
        // A half size of 80 by 40 gives bounds (-80, -40, 80, 40) and vertices at ±78, ±38.
        play(freeBody("trolley", "(750, 1130, 0)", 80, 40, "isTrolley"));
        GameObject trolley = object("trolley");
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 150);
        assertEquals(PUSH_PULL, state());
        assertTrue("pushed to " + trolley.position.x, trolley.position.x > 850);
    }

    @Test
    public void portalSendsThePlayerToItsPair() throws Exception {
        // belongsTo=portalA on the second block pairs the two portals, which are 900 apart on x;
        // the player walks right into portalA and must end between x 1750 and 1900, around
        // portalB's 1800.
        play(block("type:customProp", "name:portalA", "position:(900, 1110, 0)", "bounds:(-50, -100, 50, 90)",
                        "attributes:entitySubType=portal")
                + block("type:customProp", "name:portalB", "position:(1800, 1110, 0)", "bounds:(-50, -100, 50, 90)",
                        "attributes:entitySubType=portal;belongsTo=portalA"));
        hold(KeyEvent.KEYCODE_DPAD_RIGHT, 130);
        frames(30);
        assertTrue("at " + player.position.x, player.position.x > 1750 && player.position.x < 1900);
    }

    @Test
    public void ladderIsClimbedUpAndDown() throws Exception {
        // Bounds (-40, -500, 40, 0) at y 1200 make the ladder run from its foot at y 1200 to its
        // top at y 700.
        play(block("type:customProp", "name:ladder", "position:(400, 1200, 0)", "bounds:(-40, -500, 40, 0)",
                "attributes:entitySubType=ladder"));
        // A two-frame space press, then ten frames for the state change, puts the player on the
        // ladder.
        hold(KeyEvent.KEYCODE_SPACE, 2);
        frames(10);
        assertEquals(LADDER, state());
        hold(KeyEvent.KEYCODE_DPAD_UP, 400);
        assertEquals(LADDER, state());
        // Up to where the grab box passes the ladder's top end (y 700), with no ledge to take.
        assertEquals(750, player.position.y, 2);
        hold(KeyEvent.KEYCODE_DPAD_DOWN, 400);
        // After climbing down, 30 more frames must leave the player idle on the ground at y 1150.
        frames(30);
        assertEquals(IDLE, state());
        assertEquals(1150, player.position.y, 2);
    }

    @Test
    public void chainIsClimbedAndLetGo() throws Exception {
        // A static hook at (600, 600), a chain of six points 100 apart hanging down to y 1100
        // along five edges, and a revolute joint pinning the chain to the hook at the hook's
        // centre.
        play(block("type:physicsBody", "name:hook", "position:(600, 600, 0)", "attributes:type=static;shape=circle;radius=5")
                + block("type:customProp", "name:chain", "position:(600, 600, 0)",
                        "vertices:(0, 0, 0),(0, 100, 0),(0, 200, 0),(0, 300, 0),(0, 400, 0),(0, 500, 0)",
                        "edges:(0, 1),(1, 2),(2, 3),(3, 4),(4, 5)", "attributes:entitySubType=chain")
                + block("type:physicsJoint", "name:hookJoint", "position:(600, 600, 0)", "anchorA:600,600", "anchorB:600,600",
                        "attributes:jointType=revolute;bodyA=hook;bodyB=chain"));
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        // Walking stops as soon as the player hangs, or after 200 frames, so a missed grab shows
        // up in the assertion below.
        for (int i = 0; i < 200 && state() != HANG; i++) frames(1);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        assertEquals(HANG, state());
        // 60 frames let the swing calm before the starting height is taken.
        frames(60);
        float y = player.position.y;
        hold(KeyEvent.KEYCODE_DPAD_UP, 200);
        assertEquals(HANG, state());
        assertTrue("climbed from " + y + " to " + player.position.y, player.position.y < y - 150);
        // Jumping off takes a side: the on-screen jump-back button lets go to the right.
        host.tap(1152, 576);
        assertEquals(JUMP, state());
        frames(120);
        assertEquals(IDLE, state());
        // The player must land to the right of the chain, which hangs at x 600.
        assertTrue("landed at " + player.position.x, player.position.x > 650);
    }

    @Test
    public void liftStopsWhereItsCinematicEnds() throws Exception {
        // The lift is a 200 by 20 animated body at (1500, 900). The cinematic node liftRide, set
        // to activate, shares its name with the snippet written below, which moves actor 'lift'
        // linearly from y 900 at time 0 to y 600 at time 120.
        play(block("type:customProp", "name:lift", "position:(1500, 900, 0)", "vertices:(-100, -10),(100, -10),(100, 10),(-100, 10)",
                        "attributes:entitySubType=animatedBody;decoration=null;shape=polygon")
                        + block("type:cinematicNode", "name:liftRide", "position:(1500, 900, 0)", "bounds:(-100, -100, 100, 100)",
                        "attributes:activate=true"),
                "maps/chapter1/Snippets/liftRide.json", "{\"actors\":{\"'lift'\":{\"setup\":{\"rotation\":{\"z\":\"0\"},"
                        + "\"scale\":{\"x\":\"1\",\"y\":\"1\"}},\"Location\":["
                        + "{\"x\":\"1500\",\"y\":\"900\",\"z\":\"0\",\"time\":\"0\",\"interpolation\":\"LINEAR\"},"
                        + "{\"x\":\"1500\",\"y\":\"600\",\"z\":\"0\",\"time\":\"120\",\"interpolation\":\"LINEAR\"}]}}}");
        GameObject lift = object("lift");
        // 200 frames runs past the end of the ride; 60 more frames check that the lift holds at y
        // 600 instead of moving on.
        frames(200);
        assertEquals(1500, lift.position.x, 0.5f);
        assertEquals(600, lift.position.y, 0.5f);
        frames(60);
        assertEquals(600, lift.position.y, 0.5f);
    }
}
