/*
 * Stateless static helpers used across the game. They cover growing arrays, degree-based
 * trigonometry and rotation about a centre, point-in-polygon and distance tests, and parsing of
 * float lists, int lists and key/value pairs from text. mergePairs works with findEndpoints and
 * findSegment to put points in chain order. hasSimplePolygon tests a terrain outline by counting
 * crossings, and runOnMainThread sends work to the main thread.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.taltavik.platform.GameApplication;
import com.taltavik.platform.ObjectList;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.SpriteSheet;

public class GameUtils {

    /**
     * Returns a new array that is length slots longer, with the old items at the start and null in
     * the added slots; callers must keep the returned array. The two grow overloads work the same
     * way, and their added rows are null rather than empty arrays.
     */
    public static Object[] growArray(Object[] array, int length) {
        Object[] newArray = new Object[array.length + length];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    public static int[][] grow(int[][] array, int length) {
        int[][] newArray = new int[array.length + length][];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    public static SpriteSheet[][] grow(SpriteSheet[][] array, int length) {
        SpriteSheet[][] newArray = new SpriteSheet[array.length + length][];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    /**
     * progress is not clamped, so lerp(10, 20, 1.5) gives 25 and a negative progress goes below
     * start.
     */
    public static float lerp(float start, float end, float progress) {
        return start + progress * (end - start);
    }

    /**
     * The argument order is min, max, value, so clamp(0, 10, -3) gives 0 and clamp(0, 10, 12)
     * gives 10.
     */
    public static float clamp(float min, float max, float value) {
        if (value < min)
            return min;
        else if (value > max)
            return max;
        return value;
    }

    public static float sinDeg(float angle) {
        return (float) Math.sin(Math.toRadians(angle));
    }

    public static float cosDeg(float angle) {
        return (float) Math.cos(Math.toRadians(angle));
    }

    /**
     * Takes x before y and hands them to Math.atan2 as (y, x), giving degrees in the range -180 to
     * 180; atan2Deg(0, 1) is 90.
     */
    public static float atan2Deg(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Only x and y are averaged into the result. With no points, both sums are divided by zero and
     * the coordinates become NaN.
     */
    public static Vector3 average(Vector3... points) {
        float x = 0, y = 0;
        for (Vector3 point : points) {
            x += point.x;
            y += point.y;
        }
        x /= points.length;
        y /= points.length;
        return new Vector3(x, y);
    }

    public static float midpoint(float a, float b) {
        return (a + b) / 2;
    }

    /**
     * Uses the even-odd ray test. Each edge that straddles y and crosses to the right of x flips
     * c, and the half-open straddle test stops a shared vertex from counting twice and keeps
     * horizontal edges out of the division. For the square (0,0),(2,0),(2,2),(0,2) and the point
     * (1,1), only edge (2,2)-(2,0) crosses, at x=2, so the result is true.
     */
    public static boolean pointInPolygon(float x, float y, Vector3[] points, float xOff, float yOff) {
        boolean c = false;

        int j = points.length - 1;
        for (int i = 0; i < points.length; j = i++) {
            float yi = points[i].y + yOff;
            float yj = points[j].y + yOff;
            float xi = points[i].x + xOff;
            float xj = points[j].x + xOff;
            if ((yi <= y && y < yj || yj <= y && y < yi) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                c = !c;
            }
        }
        return c;
    }

    /**
     * Rotates about the centre with +sin on x and -sin on y, which is clockwise when y points up.
     * Point (1,0) about (0,0) at 90 degrees gives x=0 here and y=-1 in rotateY.
     */
    public static float rotateX(float xCenter, float yCenter, float x, float y, float angle) {
        return ((x - xCenter) * cosDeg(angle)) + xCenter + ((y - yCenter) * sinDeg(angle));
    }

    public static float rotateY(float xCenter, float yCenter, float x, float y, float angle) {
        return yCenter - ((x - xCenter) * sinDeg(angle)) + ((y - yCenter) * cosDeg(angle));
    }

    /**
     * Same as rotateX and rotateY, but each offset from the centre is scaled on its own axis
     * before it is rotated.
     */
    public static float rotateXScaled(float xCenter, float yCenter, float x, float y, float angle, float xScale, float yScale) {
        return (((x - xCenter) * xScale * cosDeg(angle)) + xCenter + ((y - yCenter) * yScale * sinDeg(angle)));
    }

    public static float rotateYScaled(float xCenter, float yCenter, float x, float y, float angle, float xScale, float yScale) {
        return (yCenter - ((x - xCenter) * xScale * sinDeg(angle)) + ((y - yCenter) * yScale * cosDeg(angle)));
    }

    /**
     * The result is the negated degree angle of b-a, so b directly above a (dx=0, dy=1) gives -90.
     */
    public static double angleBetween(Vector3 a, Vector3 b) {
        return -atan2Deg(b.x - a.x, b.y - a.y);
    }

    /**
     * The delimiter is matched literally, not as a regex, and empty fields are kept, so
     * split(",a,,", ",") gives "", "a", "", "". The delimiter must be non-empty, because an empty
     * one is found at index 0 on every pass and the string never gets shorter.
     */
    public static String[] split(String string, String delimiter) {
        ObjectList<String> result = new ObjectList<String>();

        // Keeps empty strings
        while (true) {
            int index = string.indexOf(delimiter);
            if (index != -1) {
                result.add(string.substring(0, index));
                string = string.substring(index + delimiter.length());
            } else {
                result.add(string);
                break;
            }
        }
        String[] array = new String[result.size()];
        for (int i = 0; i < result.size(); i++)
            array[i] = result.get(i);
        return array;
    }

    public static Vector2 subtract(Vector2 a, Vector2 b) {
        return new Vector2(a.x - b.x, a.y - b.y);
    }

    public static Vector2 scale(Vector2 a, float b) {
        return new Vector2(a.x * b, a.y * b);
    }

    public static float[] parseFloats(String string) {
        // Brackets and parentheses are removed before splitting on commas, and each field is
        // trimmed, so "(1.5, -2)" gives [1.5, -2.0]. An empty field makes Float.parseFloat throw.
        String[] f = split(string.replace("(", "").replace(")", "").replace("[", "").replace("]", ""), ",");
        float[] values = new float[f.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = Float.parseFloat(f[i].trim());
        }
        return values;
    }

    /**
     * Changes the given array in place and returns the same array.
     */
    public static float[] scaleAll(float[] array, float scale) {
        for (int i = 0, length = array.length; i < length; i++) {
            array[i] *= scale;
        }
        return array;
    }

    public static float[][] parsePairs(String[] vectors) {
        float[][] parsedVectors = new float[vectors.length][];
        for (int i = 0; i < parsedVectors.length; i++)
            parsedVectors[i] = parseFloats(vectors[i]);
        return parsedVectors;
    }

    /**
     * Splits each entry at the first delimiter and trims both sides, so "speed = 3" gives speed ->
     * 3. Entries with no key (delimiter first) or no value (delimiter last) are skipped, as are
     * entries without the delimiter.
     */
    public static ObjectMap<String, String> parsePairs(String[] pairs, String delimiter) {
        ObjectMap<String, String> map = new ObjectMap<String, String>();
        for (int i = 0; i < pairs.length; i++) {
            int index = pairs[i].indexOf(delimiter);
            if (index > 0 && index < pairs[i].length() - 1) {
                String[] attr = new String[]{pairs[i].substring(0, index), pairs[i].substring(index + 1)};
                map.put(attr[0].trim(), attr[1].trim());
            }
        }
        return map;
    }

    public static int[] parseInts(String[] ints) {
        int[] values = new int[ints.length];
        for (int i = 0; i < values.length; i++) {
            // Fields are not trimmed, so " 3" makes Integer.parseInt throw.
            values[i] = Integer.parseInt(ints[i]);
        }
        return values;
    }

    /**
     * Orders the points in x along the chain described by edges y, where each row holds two vertex
     * indices stored as floats. The walk starts at whichever endpoint has the smaller x coordinate
     * and follows unused edges, marking each edge by setting its first slot to -99. arraycopy
     * copies row references, so the caller's y rows are the ones marked. Example: points 0:(5,0),
     * 1:(0,0), 2:(2,0) with edges {0,2},{2,1} start at vertex 1 and give (0,0),(2,0),(5,0).
     */
    public static float[][] mergePairs(float[][] x, float[][] y) {
        float[][] t = new float[x.length][2];

        float[][] p = new float[y.length][2];
        System.arraycopy(y, 0, p, 0, y.length);

        int[] q = findEndpoints(p);
        int f = x[q[0]][0] < x[q[1]][0] ? q[0] : q[1];
        int k;
        for (int i = 0; i < x.length; i++) {
            t[i] = x[f];
            float[] n = findSegment(p, f);
            if (n == null)
                break;
            k = f;
            // Moves to the other end of the edge just used.
            if (n[0] == k)
                k = (int) n[1];
            else
                k = (int) n[0];
            n[0] = -99;
            f = k;
        }
        return t;
    }

    /**
     * Returns the first edge touching index whose first slot is not the -99 used marker. It
     * returns the row itself, so the caller's write marks that edge.
     */
    public static float[] findSegment(float[][] edges, int index) {
        for (int i = 0; i < edges.length; i++) {
            if (edges[i][0] == index || edges[i][1] == index) {
                if (edges[i][0] != -99)
                    return edges[i];
            }
        }
        return null;
    }

    /**
     * A vertex with exactly one edge is an endpoint, and counting stops at two edges. A chain of n
     * edges has n+1 vertices, so i runs up to edges.length. If fewer than two endpoints are found,
     * as in a closed loop, the unfilled slots stay 0.
     */
    public static int[] findEndpoints(float[][] edges) {
        int j, k = 0, i = 0;
        int r[] = new int[2];
        do {
            j = 0;
            for (int f = 0; f < edges.length; f++) {
                if (edges[f][0] == i || edges[f][1] == i) {
                    j++;
                    if (j > 1)
                        break;
                }
            }

            if (j == 1) {
                r[k++] = i;
                if (k == 2)
                    break;
            }
            i++;
        } while (i <= edges.length);
        return r;
    }

    public static float distance(Vector3 a, Vector3 b) {
        return distance(a.x, a.y, b.x, b.y);
    }

    /**
     * Euclidean distance between (x,y) and (w,z); (0,0) to (3,4) gives 5.
     */
    public static float distance(float x, float y, float w, float z) {
        return (float) Math.sqrt(((x - w) * (x - w)) + ((y - z) * (y - z)));
    }

    /**
     * Samples segments+1 evenly spaced vertical and horizontal lines, bounds included; with a
     * width of 100 and segments=4, x is checked at left+0, 25, 50, 75 and 100. The result is false
     * if any line crosses the outline more than four times.
     */
    public static boolean hasSimplePolygon(TerrainCollider tc, int segments) {
        float w = tc.right - tc.left;
        float h = tc.top - tc.bottom;
        float xSpan = w / segments;
        float ySpan = h / segments;

        for (int i = 0; i <= segments; i++) {
            if (countXCrossings(tc, tc.left + (i * xSpan)) > 4)
                return false;
            if (countYCrossings(tc, tc.bottom + (i * ySpan)) > 4)
                return false;
        }

        return true;
    }

    /**
     * Counts edges that strictly straddle the line, after pointOffset is applied. An edge with an
     * endpoint exactly on the line is not counted, and the modulo closes the outline from the last
     * point back to the first.
     */
    private static int countYCrossings(TerrainCollider tc, float y) {
        int c = 0;
        Vector3 current, next;
        for (int i = 0; i < tc.points.length; i++) {
            current = tc.points[i];
            next = tc.points[((i + 1) % tc.points.length)];
            if ((current.y + tc.pointOffset[1] < y && next.y + tc.pointOffset[1] > y) || (current.y + tc.pointOffset[1] > y && next.y + tc.pointOffset[1] < y))
                c++;
        }
        return c;
    }

    private static int countXCrossings(TerrainCollider tc, float x) {
        int c = 0;
        Vector3 current, next;
        for (int i = 0; i < tc.points.length; i++) {
            current = tc.points[i];
            next = tc.points[((i + 1) % tc.points.length)];
            if ((current.x + tc.pointOffset[0] < x && next.x + tc.pointOffset[0] > x) || (current.x + tc.pointOffset[0] > x && next.x + tc.pointOffset[0] < x))
                c++;
        }
        return c;
    }

    /**
     * Runs the task at once when the current thread id matches GameApplication.mainThreadId.
     * Otherwise libGDX queues it to run later on its render thread, so the caller does not wait
     * for it.
     */
    public static void runOnMainThread(Runnable runnable) {
        long id = Thread.currentThread().getId();
        if(id == GameApplication.mainThreadId)
            runnable.run();
        else
            Gdx.app.postRunnable(runnable);
    }
}
