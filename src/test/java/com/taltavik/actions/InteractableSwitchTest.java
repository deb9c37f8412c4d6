package com.taltavik.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.controls.PhysicsManager;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A toggle switch flips on each interaction; a one-shot (kind 1) one can be used once only. */
@RunWith(RobolectricTestRunner.class)
public class InteractableSwitchTest {
    PhysicsManager level;
    ExpressionSwitchTest.Door door;
    ExpressionSwitchTest.Door player = new ExpressionSwitchTest.Door();

    @Before
    public void build() {
        ActionManager.createQueues();
        ActionManager.clearAll();
        InteractableSwitch.offImage = InteractableSwitch.onOrangeImage = InteractableSwitch.onGreenImage = new TextureSprite() {
            @Override public int getWidth() { return 40; }
            @Override public int getHeight() { return 200; }
        };
        level = new PhysicsManager("maps/test", "test.map");
        level.objectsByName = new ObjectMap<>();
        door = new ExpressionSwitchTest.Door();
        level.objectsByName.put("door", door);
        player.left = 290;
        player.right = 310;
        player.top = 280;
        player.bottom = 320;
    }

    InteractableSwitch button(String typeID) {
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("typeID", typeID);
        properties.put("actorAttributes", "door,activate,false,true");
        return new InteractableSwitch("button", new float[]{300, 300, 0}, new float[]{-20, -20, 20, 20}, properties, level);
    }

    void run() {
        ActionManager.update();
        ActionManager.update();
    }

    @Test
    public void eachInteractionFlipsTheSwitchAndItsTarget() {
        InteractableSwitch toggle = button("003");
        assertTrue(toggle.overlaps(player));
        assertTrue(toggle.attachTo(player));
        run();
        assertEquals(Boolean.TRUE, door.open);
        toggle.attachTo(player);
        run();
        assertEquals(Boolean.FALSE, door.open);
        assertTrue(toggle.overlaps(player));
    }

    @Test
    public void oneShotSwitchStopsOfferingItselfAfterUse() {
        InteractableSwitch once = button("013");
        once.attachTo(player);
        run();
        assertEquals(Boolean.TRUE, door.open);
        assertFalse(once.overlaps(player));
        once.attachTo(player);
        run();
        assertEquals(Boolean.TRUE, door.open);
    }
}
