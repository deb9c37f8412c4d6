/*
 * Builds map files as text and plays them as level 1. The first test checks that every prop a map
 * can place is created as its class. The second checks that a snail in a red light area ends in
 * its fall state, playing a clip whose name starts with stund. A map is blocks of key:value lines
 * between fixed markers: collider and prop fill in the common keys, and FLOORS and PROPS are
 * shared pieces. playMap writes the result, with the door texture, into a temporary folder before
 * play starts.
 */
package com.taltavik.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.actions.InsertSwitch;
import com.taltavik.actions.InteractableSwitch;
import com.taltavik.actions.LeverSwitch;
import com.taltavik.actions.RecordingSwitch;
import com.taltavik.actions.WeightSwitch;
import com.taltavik.chain.Chain;
import com.taltavik.customprops.ElectricBeam;
import com.taltavik.customprops.Ladder;
import com.taltavik.customprops.Laser;
import com.taltavik.customprops.Portal;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.player.state.PlayerCharacter;
import com.taltavik.portal.acid.AcidTrap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** A level holding one of each prop a map can place loads into play with the props' shipped art and sounds. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LevelPropsTest {
    /**
     * A new temporary folder for each test holds the written map, so tests do not see each other's
     * files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Wraps the lines between the start and end markers and adds a blank line after each block;
     * every block here is built this way.
     */
    static String block(String... lines) {
        return "=====###=====\n" + String.join("\n", lines) + "\n=====***=====\n\n";
    }

    /**
     * A floor 1280 wide spanning y 1200 to 1400 from x onward; two of them at x 0 and 1280 cover
     * the map's 2560 width.
     */
    static String collider(String name, int x, String terrain) {
        return block("type:collider", "name:" + name, "position:(" + x + ", 1200, 0)", "bounds:(0, 0, 1280, 200)",
                "vertices:(0, 0, 0),(1280, 0, 0),(1280, 200, 0),(0, 200, 0)", "edges:(0, 1),(1, 2),(2, 3),(3, 0)",
                "attributes:terrainType=" + terrain);
    }

    /**
     * shape is given as the block's whole shape line, so a prop may carry vertices, bounds, or
     * vertices and edges joined by a newline as the chain does.
     */
    public static String prop(String type, String name, int x, int y, String shape, String attributes) {
        return block("type:" + type, "name:" + name, "position:(" + x + ", " + y + ", 0)", shape, "attributes:" + attributes);
    }

    /**
     * Every switch targets the door with the same pair of JSON payloads.
     */
    static final String ACTIONS = "actorAttributes=door,json,{\"activate\":false},{\"activate\":true}";

    /** Map bounds, the player at x 1000 on a concrete floor that turns to metal at x 1280, the camera. */
    public static final String FLOORS = block("type:mapInfo", "name:chapter_1", "position:(0, 0, 0)",
            "vertices:(0, 0, 0),(2560, 0, 0),(2560, 1440, 0),(0, 1440, 0)", "attributes:chapter=1")
            + block("type:gameObject", "name:Player", "position:(1000, 1000, 0)")
            + collider("floor", 0, "concrete") + collider("metalFloor", 1280, "metal")
            + block("type:camNode", "name:camera", "position:(0, 0, 0)", "bounds:(0, 0, 2560, 1440)",
                    "attributes:activateBy=playerCollision;scrollFunction=scrollAlways")
            + block("type:camRect", "name:cameraView", "position:(0, 480, 0)", "bounds:(0, 0, 1280, 720)",
                    "attributes:belongsTo=camera");

    /** A door with a decoration, its switches of each kind, a ladder, a chain and a laser overhead. */
    public static final String PROPS = block("type:decorationPolygon", "name:doorDeco", "position:(2300, 1000, 0)",
            "bounds:(-20, -100, 20, 100)", "vertices:(-20, -100, 0),(20, -100, 0),(20, 100, 0),(-20, 100, 0)",
            "triangles:0,1,2,0,2,3", "uvs:(0, 0, 0),(1, 0, 0),(1, 1, 0),(0, 1, 0)", "texture:door", "attributes:tintColor=1,1,1,1")
            + prop("customObject", "door", 2300, 1000, "vertices:(-20, -100, 0),(20, -100, 0),(20, 100, 0),(-20, 100, 0)",
                    "entitySubType=animatedBody;decoration=doorDeco;shape=polygon")
            + prop("switch", "lever", 700, 1200, "bounds:(-30, -90, 30, 0)", "typeID=001;" + ACTIONS)
            + prop("switch", "plate", 800, 1200, "bounds:(-60, -30, 60, 0)", "typeID=002;threshold=1.5;" + ACTIONS)
            + prop("switch", "toggle", 1100, 1150, "bounds:(-30, -45, 30, 45)", "typeID=003;" + ACTIONS)
            + prop("switch", "recorder", 1200, 1200, "bounds:(-40, -60, 40, 0)", "typeID=004;" + ACTIONS)
            + prop("switch", "slot", 1400, 1150, "bounds:(-30, -45, 30, 45)", "typeID=006;" + ACTIONS)
            + prop("customObject", "ladder", 1600, 1000, "bounds:(-30, -200, 30, 200)", "entitySubType=ladder")
            + prop("customObject", "chain", 1800, 700, "vertices:(0, 0, 0),(0, 100, 0),(0, 200, 0)\nedges:(0, 1),(1, 2)", "entitySubType=chain")
            + prop("customObject", "laser", 1600, 500, "vertices:(-200, 0, 0),(200, 0, 0)", "entitySubType=laser");

    /** Writes the map (and the door's texture) as maps/chapter1 under dir and plays it as level 1. */
    public static GameHost<AndroidLauncher> playMap(File dir, String map) throws Exception {
        // writeString with false replaces any map already at this path.
        new FileHandle(new File(dir, "maps/chapter1/chapter_1.map")).writeString(map, false);
        // The platform art from the assets is copied under the name that the decoration's
        // texture:door line uses.
        new FileHandle(new File("src/main/assets/customProps/portal/platform.png"))
                .copyTo(new FileHandle(new File(dir, "maps/chapter1/gameData/door.png")));
        return DeathScreenTest.playMap(dir);
    }

    @Test
    public void levelWithEveryPropLoadsIntoPlay() throws Exception {
        // Beam, acid and two linked portals are added only here; portalB names portalA in
        // belongsTo.
        playMap(folder.getRoot(), FLOORS + PROPS
                + prop("customObject", "beam", 1000, 600, "vertices:(-100, 0, 0),(100, 0, 0)", "entitySubType=electricBeam")
                + prop("customObject", "acid", 2450, 700, "vertices:(0, 0, 0),(0, 400, 0)", "entitySubType=acid")
                + prop("customObject", "portalA", 600, 1200, "bounds:(-50, -100, 50, 0)", "entitySubType=portal")
                + prop("customObject", "portalB", 2100, 1200, "bounds:(-50, -100, 50, 0)", "entitySubType=portal;belongsTo=portalA"));
        assertNull(GameScreenManager.instance.currentScreen);
        PhysicsManager map = GameScreenManager.game.currentMap;
        // kinds and names are parallel arrays, with both portals sharing Portal; getClass is
        // compared exactly, so a subclass would fail.
        Class<?>[] kinds = {DecorativeAnimatedBody.class, LeverSwitch.class, WeightSwitch.class, InteractableSwitch.class,
                RecordingSwitch.class, InsertSwitch.class, Ladder.class, Chain.class, Laser.class, ElectricBeam.class,
                AcidTrap.class, Portal.class, Portal.class};
        String[] names = {"door", "lever", "plate", "toggle", "recorder", "slot", "ladder", "chain", "laser", "beam", "acid", "portalA", "portalB"};
        // The name is the assertion message, so a failure says which prop has the wrong class.
        for (int i = 0; i < names.length; i++) assertEquals(names[i], kinds[i], map.getObject(names[i]).getClass());
    }

    @Test
    public void snailInARedLightAreaPlaysItsStunClips() throws Exception {
        // The red light area is centred on the map with half sizes 1280 by 720, so it covers the
        // whole 2560 by 1440 map and the snail is inside it wherever it is summoned.
        GameHost<AndroidLauncher> host = playMap(folder.getRoot(), FLOORS + prop("customObject", "red", 1280, 720,
                "bounds:(-1280, -720, 1280, 720)", "entitySubType=redLightArea"));
        PlayerCharacter player = GameScreenManager.game.scene;
        // Level 1 does not unlock the snail (it comes from level 29 on): unlock it as a later level would.
        player.snail.grounded = true;
        // Action 11 summons the snail, and after 30 frames it must be in its fall state.
        player.performAction(11);
        DeathScreenTest.play(host, 30);
        assertSame(player.snail.fallState, player.snail.currentState);
        // Reads the clip on track 0 of the snail's skeleton animation state.
        assertTrue(player.snail.owner.skeleton.state.getCurrent(0).getAnimation().getName().startsWith("stund"));
    }
}
