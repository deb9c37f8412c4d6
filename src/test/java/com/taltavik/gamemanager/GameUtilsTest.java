/*
 * Checks how GameUtils parses map text. split followed by parsePairs turns key=value lines into a
 * map, or bracketed coordinate lists into points, and mergePairs orders points into a chain along
 * the given edges.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.taltavik.platform.ObjectMap;

import org.junit.Test;

/** The level-file parsing helpers: attribute lines, vertex lists and edge chains. */
public class GameUtilsTest {

    @Test
    public void attributeLineBecomesMapAndSkipsEntriesWithoutValue() {
        // The value " 0.4" is trimmed; "bad" has no separator and "y=" has no value, so neither
        // becomes a key.
        ObjectMap<String, String> map = GameUtils.parsePairs(GameUtils.split("friction= 0.4;type=static;bad;=x;y=", ";"), "=");
        assertEquals("0.4", map.get("friction"));
        assertEquals("static", map.get("type"));
        assertFalse(map.containsKey("bad"));
        assertFalse(map.containsKey("y"));
        assertEquals("none", map.get("missing", "none"));
    }

    @Test
    public void vertexListParsesIntoPoints() {
        // Splitting on "),(" leaves the outer brackets on the first and last pieces, yet
        // parsePairs still reads (1, 2) and (3.5, -4).
        float[][] points = GameUtils.parsePairs(GameUtils.split("(1,2),(3.5, -4)", "),("));
        assertEquals(2, points.length);
        assertArrayEquals(new float[]{1, 2}, points[0], 0f);
        assertArrayEquals(new float[]{3.5f, -4}, points[1], 0f);
    }

    @Test
    public void edgesChainFromTheLeftEndpoint() {
        float[][] points = {{5, 0}, {0, 0}, {10, 0}};
        // The chain starts at point 1, which is (0, 0), the first edge's first index and the
        // leftmost point, then follows the edges through point 0 and on to point 2.
        float[][] edges = {{1, 0}, {0, 2}};
        float[][] chain = GameUtils.mergePairs(points, edges);
        assertArrayEquals(new float[]{0, 0}, chain[0], 0f);
        assertArrayEquals(new float[]{5, 0}, chain[1], 0f);
        assertArrayEquals(new float[]{10, 0}, chain[2], 0f);
    }
}
