/*
 * Builds Box2D bodies, fixtures and joints straight from string property maps and checks the
 * physics objects that result. Each test starts with a fresh level whose name maps are empty.
 * Bodies must be created before a joint that names them, because the joint looks its bodies up by
 * name. Map pixels become metres at 100 to 1, and angles in degrees become radians.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.customprops.InvisibleBody;
import com.taltavik.platform.ObjectMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Box2D bodies, fixtures and joints built from the map's physics properties (100 px = 1 m). */
@RunWith(RobolectricTestRunner.class)
public class PhysicsLoaderTest {
    /**
     * Replaced before every test, so no body, fixture or joint carries over from one test to the
     * next.
     */
    PhysicsManager level;

    @Before
    public void world() {
        // The native Box2D library must be loaded before the level creates its world.
        Box2D.init();
        level = new PhysicsManager("maps/test", "test.map");
        // Empty maps here mean each lookup below finds only what the current test has created.
        level.bodiesByName = new ObjectMap<>();
        level.fixturesByName = new ObjectMap<>();
        level.jointsByName = new ObjectMap<>();
        level.objectsByName = new ObjectMap<>();
    }

    /**
     * Reads the arguments as alternating key and value; with an odd count the last key has no
     * value, and reading keyValues[i + 1] throws ArrayIndexOutOfBoundsException.
     */
    static ObjectMap<String, String> map(String... keyValues) {
        ObjectMap<String, String> map = new ObjectMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put(keyValues[i], keyValues[i + 1]);
        return map;
    }

    @Test
    public void staticPolygonBodyInMetresRegisteredByName() {
        // Position (250, 300) px becomes (2.5, 3.0) m, and the angle of 90 degrees becomes π/2
        // rad.
        Body body = PhysicsLoader.createPhysicsBody(level, "crate", new float[]{250, 300},
                map("type", "static", "angle", "90", "shape", "polygon", "friction", "0.7", "filter-categoryBits", "4", "filter-maskBits", "9", "filter-groupIndex", "-3"),
                map("vertices", "(0,0),(100,0),(100,100)"));
        assertSame(body, level.bodiesByName.get("crate"));
        assertEquals(BodyDef.BodyType.StaticBody, body.getType());
        assertEquals(2.5f, body.getPosition().x, 1e-5f);
        assertEquals(3.0f, body.getPosition().y, 1e-5f);
        assertEquals(Math.PI / 2, body.getAngle(), 1e-4);
        // A body's only fixture is registered under "crate>crate".
        Fixture fixture = level.fixturesByName.get("crate>crate");
        assertNotNull(fixture);
        assertEquals(0.7f, fixture.getFriction(), 1e-6f);
        assertEquals(4, fixture.getFilterData().categoryBits);
        assertEquals(9, fixture.getFilterData().maskBits);
        assertEquals(-3, fixture.getFilterData().groupIndex);
        assertEquals("crate", ((ObjectData) body.getUserData()).name);
    }

    @Test
    public void revoluteJointBetweenNamedBodiesWithLimitsInRadians() {
        PhysicsLoader.createPhysicsBody(level, "a", new float[]{0, 0}, map("type", "static", "shape", "circle", "radius", "50"), map());
        PhysicsLoader.createPhysicsBody(level, "b", new float[]{200, 0}, map("type", "dynamic", "shape", "circle", "radius", "50"), map());
        // The anchor at 100 px is 1 m; body a sits at 0 m and body b at 2 m, so the local anchors
        // are +1 and -1 m. The limits of -45 and 90 degrees become -π/4 and π/2.
        PhysicsLoader.createJointFromProperties(level, "hinge", new float[]{100, 0},
                map("jointType", "revolute", "bodyA", "a", "bodyB", "b", "enableLimit", "true", "lowerLimit", "-45", "upperLimit", "90"), map());
        // This joint has no owner name, so its key is ">hinge", with nothing before the '>'.
        Joint joint = level.jointsByName.get(">hinge");
        assertTrue(joint instanceof RevoluteJoint);
        RevoluteJoint hinge = (RevoluteJoint) joint;
        assertTrue(hinge.isLimitEnabled());
        assertEquals(-Math.PI / 4, hinge.getLowerLimit(), 1e-4);
        assertEquals(Math.PI / 2, hinge.getUpperLimit(), 1e-4);
        assertEquals(1f, hinge.getLocalAnchorA().x, 1e-5f);
        assertEquals(-1f, hinge.getLocalAnchorB().x, 1e-5f);
    }

    @Test
    public void circleBodyTakesTheMapFilterToo() {
        PhysicsLoader.createPhysicsBody(level, "ball", new float[]{100, 100},
                map("type", "dynamic", "shape", "circle", "radius", "25", "filter-categoryBits", "8", "filter-maskBits", "3", "filter-groupIndex", "-2"), map());
        Fixture fixture = level.fixturesByName.get("ball>ball");
        // A radius of 25 px becomes 0.25 m, and the filter keys apply to circles just as they do
        // to polygons.
        assertEquals(0.25f, fixture.getShape().getRadius(), 1e-6f);
        assertEquals(8, fixture.getFilterData().categoryBits);
        assertEquals(3, fixture.getFilterData().maskBits);
        assertEquals(-2, fixture.getFilterData().groupIndex);
    }

    @Test
    public void jointAnchorOnAnInvisibleBodyIsLocalToIt() {
        PhysicsLoader.createPhysicsBody(level, "a", new float[]{0, 0}, map("type", "static", "shape", "circle", "radius", "50"), map());
        // The body is created as "crate__body" and then wrapped in an InvisibleBody named "crate",
        // which is the name the joint uses.
        Body crate = PhysicsLoader.createPhysicsBody(level, "crate__body", new float[]{200, 0}, map("type", "dynamic", "shape", "circle", "radius", "50"), map());
        level.objectsByName.put("crate", new InvisibleBody("crate", crate, new Vector3(200, 0)));
        PhysicsLoader.createJointFromProperties(level, "hinge", new float[]{100, 0}, map("jointType", "revolute", "bodyA", "a", "bodyB", "crate"), map());
        // The joint reaches the wrapped body through "crate", and its anchor stays local to that
        // body: 1 m - 2 m = -1 m.
        assertEquals(-1f, ((RevoluteJoint) level.jointsByName.get(">hinge")).getLocalAnchorB().x, 1e-5f);
    }
}
