/*
 * Turns a six-point collider outline into one static Box2D body with an edge fixture per outline
 * side. Every edge takes the static ground filter and points back to the collider through its user
 * data. The same outline answers point-in-polygon checks and vertical-line crossings in map
 * pixels. The static filter must be set before the collider is built, because the edges pick it up
 * when they are created.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.utils.Array;
import com.taltavik.controls.LevelManager;
import com.taltavik.controls.PhysicsManager;
import com.taltavik.platform.ObjectMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A map COLLIDER polygon becomes Box2D ground edges and answers point-inside queries in map pixels. */
@RunWith(RobolectricTestRunner.class)
public class TerrainColliderTest {
    PhysicsManager level;
    TerrainCollider ground;

    @Before
    public void build() {
        Box2D.init();
        level = new PhysicsManager("maps/test", "test.map");
        level.bodiesByName = new ObjectMap<>();
        level.fixturesByName = new ObjectMap<>();
        // Set before construction: the edges built below copy categoryBits 2 and maskBits 77.
        LevelManager.groundFilter = new Filter();
        LevelManager.groundFilter.categoryBits = 2;
        LevelManager.groundFilter.maskBits = 77;
        // an L-shaped floor at (200, 300): 200 px wide, with a 100 px step on the right
        float[][] points = {{0, 0}, {100, 0}, {100, -100}, {200, -100}, {200, 100}, {0, 100}};
        ground = new TerrainCollider("floor", new float[]{200, 300}, points, 200, 400, 200, 400, new ObjectMap<String, String>(), level);
    }

    @Test
    public void everyOutlineEdgeIsAStaticGroundEdgeInMetres() {
        Array<Fixture> fixtures = new Array<>();
        level.world.getFixtures(fixtures);
        // Six points give six edges, because the closing edge from the last point back to the
        // first is counted as well.
        assertEquals(6, fixtures.size);
        Body body = fixtures.first().getBody();
        for (Fixture fixture : fixtures) {
            assertSame(body, fixture.getBody());
            assertEquals(Shape.Type.Edge, fixture.getType());
            assertEquals(2, fixture.getFilterData().categoryBits);
            assertEquals(77, fixture.getFilterData().maskBits);
            // The property map is empty, so 0.4 is the friction the collider uses when none is
            // given.
            assertEquals(0.4f, fixture.getFriction(), 1e-6f);
            assertSame(ground, ((ObjectData) fixture.getUserData()).owner);
        }
        assertTrue(body.getType() == com.badlogic.gdx.physics.box2d.BodyDef.BodyType.StaticBody);
    }

    @Test
    public void pointsInsideTheOutlineButNotInItsNotch() {
        // (250, 350) is in the left column and (350, 250) in the right; (250, 250) lies in the
        // notch and (150, 350) is left of the outline.
        assertTrue(ground.isPointInside(250, 350));
        assertTrue(ground.isPointInside(350, 250));
        assertFalse(ground.isPointInside(250, 250));
        assertFalse(ground.isPointInside(150, 350));
        // The line x = 350 crosses the bottom edge at y 200 and the top at y 400. The result's
        // order is not fixed, so min and max are used, and the third slot holds Float.MAX_VALUE
        // because there is no further crossing.
        float[] ys = ground.intersectionsAtX(350);
        assertEquals(200f, Math.min(ys[0], ys[1]), 1e-4f);
        assertEquals(400f, Math.max(ys[0], ys[1]), 1e-4f);
        assertEquals(Float.MAX_VALUE, ys[2], 0f);
    }
}
