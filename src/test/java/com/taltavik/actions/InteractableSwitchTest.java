/*
 * Tests InteractableSwitch in two ways. The unit tests build a bare level with a Door as the
 * target, give every switch image a fixed 40 by 200 size, and place a player box around a switch
 * at (300, 300); attachTo plays the player's interaction and run steps the queue twice. The last
 * test plays a real map under Robolectric and walks the cat onto a switch before pressing B.
 */
package com.taltavik.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.taltavik.animals.cat.CatPlayer;
import com.taltavik.controls.GameScreenManager;
import com.taltavik.controls.LevelPropsTest;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.android.GameHost;
import com.taltavik.newgameproject.levelselect.DeathScreenTest;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A toggle switch flips on each interaction; a one-shot (kind 1) one can be used once only. */
@RunWith(RobolectricTestRunner.class)
public class InteractableSwitchTest {
    PhysicsManager level;
    ExpressionSwitchTest.Door door;
    /**
     * A Door serves as the player only for its bounds; the actions it receives are never checked.
     */
    ExpressionSwitchTest.Door player = new ExpressionSwitchTest.Door();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void build() {
        ActionManager.createQueues();
        ActionManager.clearAll();
        // One sprite serves all three states, so the switch's size cannot depend on its state.
        InteractableSwitch.offImage = InteractableSwitch.onOrangeImage = InteractableSwitch.onGreenImage = new TextureSprite() {
            @Override public int getWidth() { return 40; }
            @Override public int getHeight() { return 200; }
        };
        level = new PhysicsManager("maps/test", "test.map");
        level.objectsByName = new ObjectMap<>();
        door = new ExpressionSwitchTest.Door();
        level.objectsByName.put("door", door);
        // The box 290 to 310 by 280 to 320 lies within the switch's bounds of 20 each way around
        // (300, 300), so overlaps is true.
        player.left = 290;
        player.right = 310;
        player.top = 280;
        player.bottom = 320;
    }

    InteractableSwitch button(String typeID) {
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("typeID", typeID);
        // Plain rule: off sets activate false on door, and on sets it true.
        properties.put("actorAttributes", "door,activate,false,true");
        return new InteractableSwitch("button", new float[]{300, 300, 0}, new float[]{-20, -20, 20, 20}, properties, level);
    }

    void run() {
        // Two updates, because an action queued while the queue runs is handled one frame later.
        ActionManager.update();
        ActionManager.update();
    }

    @Test
    public void eachInteractionFlipsTheSwitchAndItsTarget() {
        // attachTo returning true shows that the interaction was taken; the first one turns the
        // door on.
        InteractableSwitch toggle = button("003");
        assertTrue(toggle.overlaps(player));
        assertTrue(toggle.attachTo(player));
        run();
        assertEquals(Boolean.TRUE, door.open);
        toggle.attachTo(player);
        run();
        assertEquals(Boolean.FALSE, door.open);
        // A toggle keeps offering itself after use.
        assertTrue(toggle.overlaps(player));
    }

    @Test
    public void oneShotSwitchStopsOfferingItselfAfterUse() {
        InteractableSwitch once = button("013");
        once.attachTo(player);
        run();
        assertEquals(Boolean.TRUE, door.open);
        // After one use the one-shot switch no longer overlaps the player, and a second attachTo
        // leaves the door as it was.
        assertFalse(once.overlaps(player));
        once.attachTo(player);
        run();
        assertEquals(Boolean.TRUE, door.open);
    }

    /** In play, the summoned cat walked onto a toggle turns it with B; B away from it does nothing. */
    @Test
    @Config(qualifiers = "w1280dp-h720dp-land-mdpi")
    public void catStandingOnTheSwitchTurnsItWithB() throws Exception {
        // The shipped art, not the stand-in above, sizes the switch in play.
        InteractableSwitch.releaseImages();
        // The map has floors and one switch named toggle at (1400, 1150); its actions send the
        // idle state to Player on both sides, so pressing it changes nothing else.
        GameHost<AndroidLauncher> host = LevelPropsTest.playMap(folder.getRoot(), LevelPropsTest.FLOORS
                + LevelPropsTest.prop("switch", "toggle", 1400, 1150, "bounds:(-30, -45, 30, 45)",
                        "typeID=003;actorAttributes=Player,json,{\"state\":\"idle\"},{\"state\":\"idle\"}"));
        PlayerCharacter player = GameScreenManager.game.scene;
        InteractableSwitch toggle = (InteractableSwitch) GameScreenManager.game.currentMap.getObject("toggle");
        CatPlayer cat = player.cat;
        // Level 1 does not unlock the cat: unlock it as a later level would.
        cat.grounded = true;
        host.key(KeyEvent.KEYCODE_S);
        DeathScreenTest.play(host, 60);
        assertEquals(cat, player.pet);
        host.key(KeyEvent.KEYCODE_B);
        DeathScreenTest.play(host, 5);
        assertFalse(toggle.activated);

        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Holds right until the cat reaches x 1400, the switch's centre, giving up after 300
        // frames.
        for (int i = 0; i < 300 && cat.position.x < 1400; i++) DeathScreenTest.play(host, 1);
        host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Thirty frames after the key is released let the cat come to rest before B is pressed.
        DeathScreenTest.play(host, 30);
        host.key(KeyEvent.KEYCODE_B);
        DeathScreenTest.play(host, 5);
        assertTrue("cat at " + cat.left + "-" + cat.right, toggle.activated);
        // A second B turns the toggle back off.
        host.key(KeyEvent.KEYCODE_B);
        DeathScreenTest.play(host, 5);
        assertFalse(toggle.activated);
    }
}
