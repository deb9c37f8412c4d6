/*
 * Checks how Terrain finds the pipe edge a rat catches. The pipe block has vertices 0 (100,100), 1
 * (300,100) and 2 (300,400), with a horizontal edge from 0 to 1 along y=100 and a vertical edge
 * from 1 to 2 along x=300. ratAt() places a 20-by-20 touch box at a point and sets the fall speed,
 * and resolveEdgeCollision fills in the grab state or returns null.
 */
package com.taltavik.terrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.taltavik.animals.rat.RatPlayer;
import com.taltavik.animals.rat.RatStateGrabPipe;
import com.taltavik.controls.ForceZoneTest;
import com.taltavik.gamemanager.Rectangle;
import com.taltavik.gamemanager.Vector3;
import com.taltavik.platform.ObjectMap;

import org.junit.Before;
import org.junit.Test;

/** A map pipe is a graph of axis-aligned edges the rat catches: horizontal ones only when falling onto them. */
public class TerrainTest {
    Terrain pipes;
    RatPlayer rat;
    RatStateGrabPipe grab;

    @Before
    public void build() throws Exception {
        ObjectMap<String, String> block = new ObjectMap<>();
        block.put("bounds", "(0,0,400,400)");
        block.put("vertices", "(100,100),(300,100),(300,400)");
        block.put("edges", "(0,1),(1,2)");
        pipes = new Terrain("pipe", new float[]{0, 0}, block, new ObjectMap<String, String>());
        // lastHitEdge is static, so it is cleared before each test; a value left over would make
        // that edge uncatchable.
        Terrain.lastHitEdge = null;
        // Both objects come from ForceZoneTest.bare, and only the fields the collision reads are
        // set by hand here.
        rat = ForceZoneTest.bare(RatPlayer.class);
        rat.velocity = new Vector3();
        rat.facing = 1;
        grab = ForceZoneTest.bare(RatStateGrabPipe.class);
        grab.cursor = new Vector3();
    }

    void ratAt(float x, float y, float vy) {
        rat.position = new Vector3(x, y);
        // The touch box starts at the given point and spans 20 in each direction, so its extent
        // decides which edges it crosses.
        rat.touchBox = new Rectangle(x, y, 20, 20);
        rat.velocity.y = vy;
    }

    @Test
    public void fallingOntoAHorizontalPipeCatchesIt() {
        // The box covers y 90 to 110, crossing the horizontal pipe at y=100, and a fall speed of 8
        // catches it: side 2, cursor (200,100), angle 0.
        ratAt(200, 90, 8);
        Edge edge = pipes.resolveEdgeCollision(rat, grab);
        assertEquals(1, edge.orientation);
        assertEquals(2, grab.side);
        assertEquals(200f, grab.cursor.x, 0f);
        assertEquals(100f, grab.cursor.y, 0f);
        assertEquals(0f, rat.angle, 0f);
        // The same position with a fall speed of only 3 does not catch the horizontal pipe.
        ratAt(200, 90, 3);
        assertNull(pipes.resolveEdgeCollision(rat, grab));
    }

    @Test
    public void touchingAVerticalPipeCatchesItUnlessItWasTheLastOne() {
        // The box covers x 290 to 310, crossing the vertical pipe at x=300, so the catch is side 1
        // at (300,250), turned 90 degrees and facing left.
        ratAt(290, 250, 0);
        Edge edge = pipes.resolveEdgeCollision(rat, grab);
        assertEquals(2, edge.orientation);
        assertEquals(1, grab.side);
        assertEquals(300f, grab.cursor.x, 0f);
        assertEquals(250f, grab.cursor.y, 0f);
        assertEquals(90f, rat.angle, 0f);
        assertTrue(grab.facingLeft);
        // Marking this edge as the last one hit makes the same overlap return null.
        Terrain.lastHitEdge = edge;
        assertNull(pipes.resolveEdgeCollision(rat, grab));
        // The edge keeps the very vertex object from the terrain's array, not a copy of it.
        assertSame(edge.startVertex, pipes.vertices[1]);
    }
}
