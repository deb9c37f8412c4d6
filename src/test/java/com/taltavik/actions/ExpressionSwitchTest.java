/*
 * Tests ExpressionSwitch, which evaluates a boolean expression over named inputs and sends its on
 * or off action to a Door. Each test builds a level holding the Door and three counting receivers
 * a, b and c, starts it with one switch, then notifies the switch of an input's new value and
 * steps the queue twice before checking the door.
 */
package com.taltavik.actions;

import static org.junit.Assert.assertEquals;

import com.taltavik.controls.PhysicsManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.cinematic.CinematicManager;
import com.taltavik.platform.LinkedObjectList;
import com.taltavik.platform.ObjectMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class ExpressionSwitchTest {

    /** Remembers the last "activate" value it was sent. */
    static class Door extends ActionManagerTest.Receiver {
        /**
         * A boxed Boolean, so null means that no action has arrived yet.
         */
        Boolean open;

        @Override
        public boolean accepts(Action action) {
            // optBoolean gives false when activate is missing, so any action without it reads as
            // closed.
            open = action.parameters.optBoolean("activate");
            return super.accepts(action);
        }
    }

    PhysicsManager level;
    Door door;
    GameObject a, b, c;

    @Before
    public void buildLevel() {
        ActionManager.createQueues();
        ActionManager.clearAll();
        level = new PhysicsManager("maps/test", "test.map");
        level.objectsByName = new ObjectMap<>();
        level.objects = new LinkedObjectList<>();
        level.cinematicManager = new CinematicManager();
        door = new Door();
        a = new ActionManagerTest.Receiver();
        b = new ActionManagerTest.Receiver();
        c = new ActionManagerTest.Receiver();
        level.objectsByName.put("door", door);
        level.objectsByName.put("a", a);
        level.objectsByName.put("b", b);
        level.objectsByName.put("c", c);
    }

    private ExpressionSwitch newSwitch(String expression) {
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("typeID", "150");
        // The off action comes first and the on action second, both aimed at door.
        properties.put("actorAttributes", "door,json,{\"activate\":false},{\"activate\":true}");
        properties.put("expression", expression);
        ExpressionSwitch logic = new ExpressionSwitch("logic", new float[]{0, 0, 0}, new float[]{-10, -10, 10, 10}, properties, level);
        level.objects.add(logic);
        level.start();
        return logic;
    }

    private void notify(ExpressionSwitch logic, GameObject from, boolean value) throws Exception {
        // The Action's sender is the input, which is how the switch learns which name in the
        // expression changed.
        logic.accepts(new Action(0, logic, from, new JSONObject("{\"notify\":" + value + "}")));
        // Actions queued while the queue runs are handled one frame later.
        ActionManager.update();
        ActionManager.update();
    }

    @Test
    public void andWithNegationFollowsItsInputs() throws Exception {
        // With a true and b false the result is true; setting b true makes !b false and turns the
        // door off; setting b back to false turns it on again.
        ExpressionSwitch logic = newSwitch("a AND !b");
        notify(logic, a, true);
        assertEquals(Boolean.TRUE, door.open);
        notify(logic, b, true);
        assertEquals(Boolean.FALSE, door.open);
        notify(logic, b, false);
        assertEquals(Boolean.TRUE, door.open);
    }

    @Test
    public void orNeedsOnlyOneInput() throws Exception {
        ExpressionSwitch logic = newSwitch("a OR b");
        notify(logic, b, true);
        assertEquals(Boolean.TRUE, door.open);
        notify(logic, b, false);
        assertEquals(Boolean.FALSE, door.open);
        // Two actions reached the door, one for each change of the result.
        assertEquals(2, door.received);
    }
    @Test
    public void aNameInTwoJunctionsFollowsItsInputInBoth() throws Exception {
        // Parsed as (a AND b) OR (b OR c): b stands in both junctions.
        ExpressionSwitch logic = newSwitch("a AND b OR c");
        // b alone is enough: b OR c is true, so the whole OR is true even though a AND b is false.
        notify(logic, b, true);
        assertEquals(Boolean.TRUE, door.open);
    }
}
