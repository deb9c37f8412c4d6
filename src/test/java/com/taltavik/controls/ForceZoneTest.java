/*
 * Checks a force zone against real Box2D bodies in a zero-gravity world. It must push only bodies
 * inside it, stop once an activate false action arrives, and lift for NORTH. With square force it
 * must push a body deep in the zone much harder than one near the exit. Every frame runs the
 * zone's onRemove and step before the world steps. bare is public and static so other tests can
 * get instances without running constructors.
 */
package com.taltavik.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.taltavik.actions.Action;
import com.taltavik.platform.ObjectMap;
import com.taltavik.player.state.PlayerCharacter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** A forceField zone pushes the dynamic bodies inside it each frame, in its direction, until switched off. */
@RunWith(RobolectricTestRunner.class)
public class ForceZoneTest {
    PhysicsManager map;

    /**
     * Uses Unsafe.allocateInstance to create an instance without calling any constructor, so every
     * field is null, zero or false until set.
     */
    public static <T> T bare(Class<T> type) throws Exception {
        Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
        f.setAccessible(true);
        Object unsafe = f.get(null);
        return type.cast(unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, type));
    }

    @Before
    public void world() throws Exception {
        Box2D.init();
        map = new PhysicsManager("maps/test", "test.map");
        // Zero gravity means any velocity a body has came from the zone.
        map.world.setGravity(new Vector2(0, 0));
        // The level and its player are bare instances with no constructor run.
        map.gameLevel = bare(LevelManager.class);
        map.gameLevel.scene = bare(PlayerCharacter.class);
    }

    Body ball(float x, float y) {
        BodyDef def = new BodyDef();
        def.type = BodyDef.BodyType.DynamicBody;
        def.position.set(x, y);
        Body body = map.world.createBody(def);
        CircleShape shape = new CircleShape();
        shape.setRadius(0.1f);
        body.createFixture(shape, 1f);
        shape.dispose();
        return body;
    }

    /**
     * Every zone sits at (300, 300) with a 200 by 200 box and force 2; at 100 map units per world
     * unit it covers x and y from 2 to 4.
     */
    ForceZone zone(String direction, String type) {
        ObjectMap<String, String> attributes = new ObjectMap<>();
        attributes.put("direction", direction);
        attributes.put("force", "2");
        attributes.put("forceType", type);
        return new ForceZone("wind", new float[]{300, 300}, new float[]{-100, -100, 100, 100}, attributes, map);
    }

    void frame(ForceZone zone) {
        zone.onRemove();
        zone.step();
        // One 1/60 s step with 8 velocity and 3 position iterations.
        map.world.step(1 / 60f, 8, 3);
    }

    @Test
    public void eastWindPushesBodiesInsideOnlyAndStopsWhenSwitchedOff() throws Exception {
        ForceZone east = zone("EAST", "linear");
        // The ball at x 3 is at the zone's centre; the one at x 6 is 2 units past its right edge
        // at 4.
        Body inside = ball(3f, 3f), outside = ball(6f, 3f);
        frame(east);
        float pushed = inside.getLinearVelocity().x;
        assertTrue(pushed > 0);
        assertEquals(0f, inside.getLinearVelocity().y, 1e-6f);
        assertEquals(0f, outside.getLinearVelocity().x, 0f);
        east.accepts(new Action(0, east, null, "{\"activate\":false}"));
        frame(east);
        // With no gravity and the zone off, the pushed velocity carries over unchanged.
        assertEquals(pushed, inside.getLinearVelocity().x, 1e-6f);
    }

    @Test
    public void northWindLiftsAndSquareForceFadesTowardsTheExit() throws Exception {
        ForceZone north = zone("NORTH", "square");
        // deep is 0.1 from the edge at y 4 and nearExit 0.1 from the edge at y 2; NORTH gives
        // negative y velocity, so y 2 is the side the bodies leave by.
        Body deep = ball(3f, 3.9f), nearExit = ball(3f, 2.1f);
        frame(north);
        assertTrue(deep.getLinearVelocity().y < 0);
        assertTrue(nearExit.getLinearVelocity().y < 0);
        // Square force must push deep more than five times as hard as nearExit.
        assertTrue(-deep.getLinearVelocity().y > -nearExit.getLinearVelocity().y * 5);
    }
}
