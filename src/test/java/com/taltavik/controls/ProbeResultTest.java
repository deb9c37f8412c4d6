/*
 * Checks that ProbeResult, used as a Box2D ray-cast callback, ends up holding the closest fixture
 * hit along with its point and fraction. It also checks that reset clears that result, so a ray
 * that hits nothing leaves no fixture and a fraction of 1.
 */
package com.taltavik.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.Test;

public class ProbeResultTest {

    /**
     * Builds a static body (the BodyDef default) with a 1 by 1 box at x, y 0; the shape can be
     * disposed once the fixture exists because Box2D copies it into the fixture.
     */
    private static Fixture box(World world, float x) {
        BodyDef def = new BodyDef();
        def.position.set(x, 0);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        shape.setAsBox(0.5f, 0.5f);
        Fixture fixture = body.createFixture(shape, 0);
        shape.dispose();
        return fixture;
    }

    @Test
    public void keepsTheNearestHitWhateverOrderBox2dReports() {
        World world = new World(new Vector2(0, 9.8f), true);
        // The far box is created first, so the nearest hit cannot simply be the first fixture in
        // creation order.
        Fixture far = box(world, 6);
        Fixture near = box(world, 2);
        ProbeResult probe = new ProbeResult();
        world.rayCast(probe, 0, 0, 10, 0);
        assertSame(near, probe.fixture);
        // The near box spans x 1.5 to 2.5, so the ray from 0 to 10 first meets it at 1.5, which is
        // 1.5 / 10 = 0.15 of the ray's length.
        assertEquals(1.5f, probe.point.x, 0.01f);
        assertEquals(0.15f, probe.fraction, 0.01f);

        probe.reset();
        // At y 3 the ray passes above both boxes, which only reach y 0.5, so the values set by
        // reset stay.
        world.rayCast(probe, 0, 3, 10, 3);
        assertNull(probe.fixture);
        assertEquals(1f, probe.fraction, 0f);
        world.dispose();
    }
}
