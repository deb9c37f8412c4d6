/*
 * SpriteGroup on layer 4 that gives every vertex of every frame the premultiplied colour of the
 * first frame's first vertex. It then draws each frame separately.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ObjectMap;
import com.taltavik.platform.TextureSprite;

public class TintedPolygon extends SpriteGroup {

    public TintedPolygon(String name, float[] position, float[] offsets, float[][][] localVertices, int[][] indices, float[][][] uvs, TextureSprite[] textures, ObjectMap<String, String> properties, float[][] originalVertices) {
        super(name, position, offsets, localVertices, indices, uvs, textures, properties, originalVertices);

        layer = 4;

        Color c = new Color();
        // Vertices are packed five floats each (x, y, colour, u, v), so the colour sits at index 2
        // and every fifth float after it.
        Color.abgr8888ToColor(c, frames[0].vertices[2]);
        // Multiplies RGB by alpha, so (1, 0.5, 0, 0.5) becomes (0.5, 0.25, 0, 0.5).
        c.premultiplyAlpha();

        // Set all Tiles to the color of the first tile
        float color = c.toFloatBits();
        for (TexturedPolygon texturedVertices : frames)
            for (int i = 2; i < texturedVertices.vertices.length; i+=5)
                texturedVertices.vertices[i] = color;
    }

    @Override
    protected void drawFrames(PolygonSpriteBatch polyBatch, float offx, float offy, float scalex, float scaley, float rot, int r, int g, int b, int alpha) {
        int length = frames.length;
        for (int i = 0; i < length; i++) {
            // An exception while drawing one frame is printed and the loop goes on to the next
            // frame.
            try {
                TextureSprite.drawPolygon(polyBatch, frames[i].vertices, position.x + offx, position.y + offy, position.z, scalex, scaley, rot, frames[i].indices, frames[i].texture, r, g, b, alpha, true);
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
}
