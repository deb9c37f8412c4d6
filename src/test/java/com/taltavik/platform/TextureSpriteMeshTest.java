/*
 * Checks TextureSprite.drawPolygon with no GPU: for the whole class Gdx.gl, Gdx.graphics and
 * Gdx.app are dynamic proxies, and a PolygonSpriteBatch subclass keeps what draw receives instead
 * of rendering it. Each vertex is five floats (x, y, packed colour, u, v). The assertions trace
 * positions through scale, rotation and translation, the packing of the tint with and without
 * premultiplied alpha, and the mapping of u and v into the sprite's region. They also confirm the
 * caller's array is left unchanged.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/** Polygon decorations: a five-float mesh is turned, scaled, moved, tinted and mapped into the texture region. */
public class TextureSpriteMeshTest {

    /** The GPU's (and the app's) stand-in: accepts every call and says yes to compile and link queries. */
    @BeforeClass
    public static void standInGl() {
        // Pixmap and Texture use native code, so the libGDX natives are loaded first.
        GdxNativesLoader.load();
        // One handler serves all three proxies, answering by method name and then by return type.
        InvocationHandler standIn = (proxy, method, args) -> {
                    // Object methods get identity semantics so the proxies behave in hash-based
                    // collections.
                    if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                    if (method.getName().equals("equals")) return proxy == args[0];
                    // Shader and program status queries write 1 into the out buffer, except
                    // glGetProgramiv for anything other than GL_LINK_STATUS, which gets 0; shaders
                    // thus compile and link, and programs report zero for other queried parameters
                    // such as attribute and uniform counts.
                    if (method.getName().equals("glGetShaderiv") || method.getName().equals("glGetProgramiv")) {
                        ((IntBuffer) args[2]).put(0, method.getName().equals("glGetProgramiv") && (Integer) args[1] != GL20.GL_LINK_STATUS ? 0 : 1);
                        return null;
                    }
                    Class<?> type = method.getReturnType();
                    // glGen* and glCreate* return 1 because a zero handle would be taken as a
                    // failed create.
                    if (type == int.class) return method.getName().startsWith("glGen") || method.getName().startsWith("glCreate") ? 1 : 0;
                    if (type == boolean.class) return false;
                    if (type == float.class) return 0f;
                    if (type == long.class) return 0L;
                    if (type == String.class) return "";
                    return null;
                };
        ClassLoader loader = TextureSpriteMeshTest.class.getClassLoader();
        // The same proxy fills both Gdx.gl and Gdx.gl20.
        Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(loader, new Class<?>[]{GL20.class}, standIn);
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(loader, new Class<?>[]{Graphics.class}, standIn);
        Gdx.app = (Application) Proxy.newProxyInstance(loader, new Class<?>[]{Application.class}, standIn);
    }

    @AfterClass
    public static void removeStandIns() {
        // Cleared after the class so the proxies do not stay in the static Gdx fields for later
        // test classes.
        Gdx.gl = Gdx.gl20 = null;
        Gdx.graphics = null;
        Gdx.app = null;
    }

    /**
     * Overrides only the seven-argument draw; it copies just the used vertex range so indexes
     * start at 0, and keeps the triangle array by reference for assertSame.
     */
    static class CapturingBatch extends PolygonSpriteBatch {
        Texture texture;
        float[] vertices;
        short[] triangles;

        @Override
        public void draw(Texture texture, float[] polygonVertices, int verticesOffset, int verticesCount, short[] polygonTriangles, int trianglesOffset, int trianglesCount) {
            this.texture = texture;
            this.vertices = java.util.Arrays.copyOfRange(polygonVertices, verticesOffset, verticesOffset + verticesCount);
            this.triangles = polygonTriangles;
        }
    }

    @Test
    public void meshIsTransformedTintedAndMappedIntoItsRegion() {
        // A 32 × 16 page whose right half, 16 × 16, becomes the sprite's region below.
        TextureSprite sprite = new TextureSprite(new Texture(new Pixmap(32, 16, Pixmap.Format.RGBA8888)));
        // The right half of the page, as a packed image would be, flipped for the y-down camera.
        sprite.sprite.setRegion(16, 0, 16, 16);
        // With the region at x 16 to 32 of a 32-wide page, u spans 0.5 to 1, so local u 0 maps to
        // 0.5 and local u 1 to 1; the region covers the full height, and the assertions expect v
        // to come through unchanged (0.25 stays 0.25, 1 stays 1) despite the flip.
        sprite.sprite.flip(false, true);
        float white = Color.toFloatBits(1f, 1f, 1f, 1f);
        // Three vertices at (10,0), (0,20) and (0,0) with local uv (0,0), (1,0.25) and (0,1).
        float[] local = {10, 0, white, 0, 0, 0, 20, white, 1, 0.25f, 0, 0, white, 0, 1};
        short[] triangles = {0, 1, 2};
        CapturingBatch batch = new CapturingBatch();

        // Position 100,200, rotation 0, scale 2 by 3 and tint 255,0,255,51 without premultiplying:
        // (10,0) becomes (10·2+100, 0·3+200) = (120,200) and (0,20) becomes (100, 20·3+200) =
        // (100,260); the -500 argument has no effect on these positions, and alpha 51/255 = 0.2.
        TextureSprite.drawPolygon(batch, local, 100, 200, -500, 0, 2, 3, triangles, sprite, 255, 0, 255, 51, false);

        assertSame(sprite.texture, batch.texture);
        assertSame(triangles, batch.triangles);
        assertEquals(15, batch.vertices.length);
        assertEquals(120f, batch.vertices[0], 1e-4f);
        assertEquals(200f, batch.vertices[1], 1e-4f);
        assertEquals(100f, batch.vertices[5], 1e-4f);
        assertEquals(260f, batch.vertices[6], 1e-4f);
        assertEquals(0.5f, batch.vertices[3], 1e-6f);
        assertEquals(1f, batch.vertices[8], 1e-6f);
        assertEquals(0.25f, batch.vertices[9], 1e-6f);
        assertEquals(1f, batch.vertices[14], 1e-6f);
        Color tint = new Color();
        Color.abgr8888ToColor(tint, batch.vertices[2]);
        assertEquals(1f, tint.r, 0.01f);
        assertEquals(0f, tint.g, 0.01f);
        assertEquals(0.2f, tint.a, 0.01f);
        // The input array must not be transformed in place.
        assertEquals(10f, local[0], 0f);
    }

    @Test
    public void rotationFollowsTheGameConventionAndPremultipliedTintScalesColour() {
        TextureSprite sprite = new TextureSprite(new Texture(new Pixmap(8, 8, Pixmap.Format.RGBA8888)));
        float white = Color.toFloatBits(1f, 1f, 1f, 1f);
        CapturingBatch batch = new CapturingBatch();

        // Rotation 90 sends +x to -y, so (10,0) lands at (0,-10); with premultiplied alpha 128
        // (about 0.5) the red channel 255 is scaled down to about 0.5 as well.
        TextureSprite.drawPolygon(batch, new float[]{10, 0, white, 0, 0}, 0, 0, 0, 90, 1, 1, new short[]{0}, sprite, 255, 255, 255, 128, true);

        assertEquals(0f, batch.vertices[0], 1e-4f);
        assertEquals(-10f, batch.vertices[1], 1e-4f);
        Color tint = new Color();
        Color.abgr8888ToColor(tint, batch.vertices[2]);
        assertEquals(0.5f, tint.r, 0.01f);
        assertEquals(0.5f, tint.a, 0.01f);
    }
}
