/*
 * Tests BaseState's own helpers through an anonymous subclass with a null owner: closestValue,
 * clampVelocity and the ray-cast callback that sets rayBlocked. The ray test builds a real Box2D
 * world with a ground box and a ladder box. It swaps LevelManager.playerFilter for its own filter
 * and puts the original back afterwards.
 */
package com.taltavik.player.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.taltavik.controls.LevelManager;
import com.taltavik.gamemanager.Vector3;

import org.junit.Test;

public class BaseStateTest {

    /** The abstract base with its own helpers only; no owner is needed for them. */
    static BaseState bareState() {
        // Trivial overrides only; the helpers under test come from BaseState itself.
        return new BaseState(0, null) {
            public void update() { }
            protected void draw(PolygonSpriteBatch canvas, Vector3 screenOffset) { }
            public void enter(BaseState from) { }
            public boolean isDone(BaseState next) { return true; }
            public boolean isBlockedAt(float x, float y) { return false; }
            protected boolean isAnimationAllowed(int id) { return false; }
        };
    }

    @Test
    public void closestValuePicksNearestAndEarliestOnTie() {
        BaseState state = bareState();
        // For 5 among 1, 4 and 6 the distances are 4, 1 and 1; the tie between 4 and 6 goes to the
        // earlier 4.
        assertEquals(4f, state.closestValue(5, new float[]{1, 4, 6}), 0f);
        assertEquals(4f, state.closestValue(5, new float[]{4, 6}), 0f);
        // For 5.9 the distances to 1, 6 and 4 are 4.9, 0.1 and 1.9, so 6 wins regardless of its
        // position.
        assertEquals(6f, state.closestValue(5.9f, new float[]{1, 6, 4}), 0f);
    }

    @Test
    public void clampVelocityDropsVerticalWhenRunningOrSmall() {
        BaseState state = bareState();
        // A horizontal speed of 0.6 counts as running, so even a vertical speed of 5 is dropped
        // and x is kept.
        Vector3 v = state.clampVelocity(0.6f, 5);
        assertEquals(0.6f, v.x, 0f);
        assertEquals(0f, v.y, 0f);
        // At x 0.2 a vertical 0.5 is dropped as small, while 3 is kept.
        assertEquals(0f, state.clampVelocity(0.2f, 0.5f).y, 0f);
        assertEquals(3f, state.clampVelocity(0.2f, 3).y, 0f);
    }

    @Test
    public void rayIsBlockedByWallsButNotByLadders() {
        // Loads the Box2D natives before a World is created.
        Box2D.init();
        // The static filter is replaced for this test and restored in the finally block so later
        // tests see the original.
        Filter saved = LevelManager.playerFilter;
        LevelManager.playerFilter = new Filter();
        LevelManager.playerFilter.categoryBits = 1;
        LevelManager.playerFilter.maskBits = 1182;
        World world = new World(new Vector2(0, 10), true);
        try {
            addBox(world, 0, 0, (short) 2);   // ground
            addBox(world, 10, 0, (short) 4);  // ladder
            BaseState state = bareState();

            // A vertical ray at x 10 from y -2 to 2 crosses the ladder box, which spans 9.5 to
            // 10.5 by -0.5 to 0.5, and must not count as blocked.
            world.rayCast(state, 10, -2, 10, 2);
            assertFalse(state.rayBlocked);

            // The same ray at x 0 crosses the ground box and must be blocked.
            world.rayCast(state, 0, -2, 0, 2);
            assertTrue(state.rayBlocked);
        } finally {
            // The world holds native memory, so it is disposed even when an assertion fails.
            world.dispose();
            LevelManager.playerFilter = saved;
        }
    }

    static Fixture addBox(World world, float x, float y, short category) {
        BodyDef def = new BodyDef();
        def.position.set(x, y);
        Body body = world.createBody(def);
        PolygonShape shape = new PolygonShape();
        // Half-extents of 0.5 give a 1 × 1 box centred on the body position.
        shape.setAsBox(0.5f, 0.5f);
        Fixture fixture = body.createFixture(shape, 1);
        // Box2D copies the shape into the fixture, so the shape can be freed at once.
        shape.dispose();
        // Only the category is set; the fixture keeps the default mask.
        Filter filter = new Filter();
        filter.categoryBits = category;
        fixture.setFilterData(filter);
        return fixture;
    }
}
