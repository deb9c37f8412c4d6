/*
 * Tests how Actuator and ProximitySwitch turn level properties into actions on a named target.
 * Each test builds a bare PhysicsManager whose only named object is a Door. runFrames advances the
 * switch and then the action queue once per frame, so timings given in ms map to frame counts of
 * 17 ms each.
 */
package com.taltavik.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import com.taltavik.controls.PhysicsManager;
import com.taltavik.platform.ObjectMap;

import org.junit.Before;
import org.junit.Test;

public class ActuatorTest {
    PhysicsManager level;
    ExpressionSwitchTest.Door door;

    @Before
    public void buildLevel() {
        ActionManager.createQueues();
        ActionManager.clearAll();
        level = new PhysicsManager("maps/test", "test.map");
        level.objectsByName = new ObjectMap<>();
        door = new ExpressionSwitchTest.Door();
        level.objectsByName.put("door", door);
    }

    private static void runFrames(Actuator actuator, int frames) {
        for (int i = 0; i < frames; i++) {
            actuator.update();
            ActionManager.update();
        }
    }

    @Test
    public void plainRuleGivesOffThenOnAction() {
        // The rule reads target, property, off value, on value; both values stay strings in the
        // parameters.
        Action[] pair = Actuator.parseActionPair("door, activate, false, true", null, level);
        assertSame(door, pair[0].target);
        assertEquals("false", pair[0].parameters.optString("activate"));
        assertEquals("true", pair[1].parameters.optString("activate"));
    }

    @Test
    public void timedSwitchTurnsOnAfterOffTimeAndOffAfterOnTime() {
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("typeID", "300");
        // Same target with json parameters: the first object is the off action and the second is
        // the on action.
        properties.put("actorAttributes", "door,json,{\"activate\":false},{\"activate\":true}");
        properties.put("offTime", "160");
        properties.put("onTime", "160");
        ProximitySwitch timed = new ProximitySwitch("timed", new float[]{0, 0, 0}, new float[]{-10, -10, 10, 10}, properties, level);
        // 160 ms needs ten frames (170 ms), so after nine frames (153 ms) the switch is still off.
        runFrames(timed, 9);
        assertFalse(timed.activated);
        runFrames(timed, 1);
        assertTrue(timed.activated);
        // The on phase ends on the 21st frame, eleven frames after the switch turned on.
        runFrames(timed, 10);
        assertTrue(timed.activated);
        runFrames(timed, 1);
        assertFalse(timed.activated);
        // One more queue update delivers the off action, so the door has received on and then off,
        // two actions, and ends closed.
        ActionManager.update();
        assertEquals(2, door.received);
        assertEquals(Boolean.FALSE, door.open);
    }

    @Test
    public void timesFromAnActionKeepTheSwitchAlternating() throws Exception {
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("typeID", "300");
        properties.put("actorAttributes", "door,json,{\"activate\":false},{\"activate\":true}");
        properties.put("offTime", "160");
        properties.put("onTime", "160");
        ProximitySwitch timed = new ProximitySwitch("timed", new float[]{0, 0, 0}, new float[]{-10, -10, 10, 10}, properties, level);
        // An action with offTime and onTime of 80 ms replaces the 160 ms from the properties: four
        // frames (68 ms) are not enough, so the switch turns on at the fifth (85 ms).
        timed.accepts(new Action(0, timed, null, "{\"offTime\":80,\"onTime\":80}"));
        runFrames(timed, 4);
        assertFalse(timed.activated);
        runFrames(timed, 1);
        assertTrue(timed.activated);
        // Six more frames end the shorter on phase, so the switch keeps alternating at the new
        // times.
        runFrames(timed, 6);
        assertFalse(timed.activated);
    }
    @Test
    public void offTimeAloneTurnsTheSwitchOnOnceItHasPassed() {
        ObjectMap<String, String> properties = new ObjectMap<>();
        properties.put("typeID", "300");
        properties.put("actorAttributes", "door,json,{\"activate\":false},{\"activate\":true}");
        properties.put("offTime", "160");
        // With no onTime, the switch turns on once the off time passes and then stays on; thirty
        // more frames change nothing.
        ProximitySwitch delayed = new ProximitySwitch("delayed", new float[]{0, 0, 0}, new float[]{-10, -10, 10, 10}, properties, level);
        runFrames(delayed, 9);
        assertFalse(delayed.activated);
        runFrames(delayed, 1);
        assertTrue(delayed.activated);
        runFrames(delayed, 30);
        assertTrue(delayed.activated);
    }
}
