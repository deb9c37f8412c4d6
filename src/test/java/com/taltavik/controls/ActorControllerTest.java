/*
 * Checks that ActorController turns JSON actions into changes on the object it drives, either a
 * ForceZone or an InvisibleAnimatedBody on a Box2D body. The first test traces a direction and
 * speed into the zone's velocity and the controller's position, then checks that a zero speed and
 * restoreState both leave the zone without a velocity. The second test gives a direction with no
 * speed or frame count and checks that the body keeps moving. The last test checks that a
 * non-movement action such as activate still reaches the target.
 */
package com.taltavik.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.actions.Action;
import com.taltavik.gamemanager.ObjectData;
import com.taltavik.platform.ObjectMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActorControllerTest {

    /**
     * Reads its arguments as alternating key and value, so an odd count throws
     * ArrayIndexOutOfBoundsException at pairs[i + 1].
     */
    private static ObjectMap<String, String> map(String... pairs) {
        ObjectMap<String, String> map = new ObjectMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    @Test
    public void directionActionDrivesTheTargetAndRestoreStopsIt() throws Exception {
        PhysicsManager level = new PhysicsManager("maps/test", "test.map");
        ForceZone zone = new ForceZone("wind", new float[]{100, 100}, new float[]{-50, -50, 50, 50}, map("direction", "EAST"), level);
        ActorController controller = new ActorController(zone, map("speed", "2"));

        // With speed 2, direction 90 gives (cos 90, sin 90) * 2 = (0, 2), so it moves straight
        // along +y.
        controller.accepts(new Action(0, controller, null, new JSONObject("{\"direction\":90}")));
        assertEquals(0f, zone.velocity.x, 0.0001f);
        assertEquals(2f, zone.velocity.y, 0.0001f);
        // The zone moves first and the controller follows, so y goes from 100 to 100 + 2 = 102.
        zone.update();
        controller.update();
        assertEquals(102f, controller.position.y, 0.0001f);

        // A speed of 0 clears the velocity to null rather than leaving a zero vector.
        controller.accepts(new Action(0, controller, null, new JSONObject("{\"direction\":0,\"speed\":0}")));
        assertNull(zone.velocity);

        controller.accepts(new Action(0, controller, null, new JSONObject("{\"direction\":180}")));
        // Whatever the 180-degree action set, restoreState leaves the zone with no velocity.
        controller.restoreState();
        assertNull(zone.velocity);
    }

    @Test
    public void anActionWithoutAFrameCountLeavesADrivenBodyMoving() throws Exception {
        // Zero gravity, so only the controller's action can move the body.
        World world = new World(new Vector2(0, 0), true);
        BodyDef def = new BodyDef();
        // A kinematic body ignores forces and moves only by the velocity set on it.
        def.type = BodyDef.BodyType.KinematicBody;
        Body body = world.createBody(def);
        body.setUserData(new ObjectData("door"));
        InvisibleAnimatedBody door = new InvisibleAnimatedBody("door", new float[]{0, 0, 0}, body, map("customFilter", "true"));
        ActorController controller = new ActorController(door, map());

        controller.accepts(new Action(0, controller, null, new JSONObject("{\"direction\":0}")));
        controller.accepts(new Action(0, controller, null, new JSONObject("{\"activate\":true}")));
        door.update();
        // Direction 0 with no speed in the action or the controller's map still gives 0.6 along
        // +x.
        assertEquals(0.6f, body.getLinearVelocity().x, 0.0001f);
        assertEquals(0f, body.getLinearVelocity().y, 0.0001f);
        // Frees the native Box2D world.
        world.dispose();
    }

    @Test
    public void otherActionsReachTheTarget() throws Exception {
        PhysicsManager level = new PhysicsManager("maps/test", "test.map");
        ForceZone zone = new ForceZone("wind", new float[]{0, 0}, new float[]{-50, -50, 50, 50}, map("direction", "NORTH"), level);
        ActorController controller = new ActorController(zone, map());
        controller.accepts(new Action(0, controller, null, new JSONObject("{\"activate\":false}")));
        assertFalse(zone.active);
    }
}
